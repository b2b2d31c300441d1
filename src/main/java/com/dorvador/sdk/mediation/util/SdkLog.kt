/*
 * Logging helpers that send to a sink which discards everything.
 */
package com.dorvador.sdk.mediation.util

typealias SdkLogFunc = (String,String) -> Unit

// Debug logging is a no-op.
val sdkDebugLog: SdkLogFunc = { tag, message -> }

fun log(message: String, tag: String) = sdkDebugLog(tag, message)

/**
 * Avoids a JVM signature clash with log(String, String).
 */
@JvmName("logMessage")
fun String.log(tag: String) = log(this, tag)
