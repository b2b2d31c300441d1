/*
 * Describes one mediation partner SDK: enabled and initialized flags, minimum version and
 * settings.
 */
package com.dorvador.sdk.mediation

data class AdPartner(val name: SDK,
                     val isEnabled: Boolean,
                     val isInitialized:Boolean? = false,
                     val minSdkVersion: String,
                     val settings: Settings)
