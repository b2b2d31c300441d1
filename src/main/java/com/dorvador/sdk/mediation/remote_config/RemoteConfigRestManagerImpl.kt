/*
 * Runs the remote configuration work as coroutines in its own scope. The fetch calls start
 * background jobs and return at once, while the get calls block the calling thread until their
 * loader finishes. All work runs on the IO dispatcher under one shared parent Job.
 */
package com.dorvador.sdk.mediation.remote_config

import android.content.Context
import com.dorvador.sdk.mediation.RemoteConfigListener
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfig
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigAmazon
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

internal class RemoteConfigRestManagerImpl(
    internal val context: Context,
    internal val restAdapter: RemoteConfigRestAdapter,
) : RemoteConfigRestManager,
    CoroutineScope {

    private val job: CompletableJob = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    override fun fetchConfig(context: Context, callback: RemoteConfigListener) {
        // Uses the context passed in, not the constructor's, and returns before the fetch
        // completes; the callback is handed to the lambda.
        FetchRemoteConfigLambda(context, this, callback).let { launch { it() } }
    }

    /**
     * runBlocking holds the caller's thread until the load returns, so a call on the main thread
     * stalls it for the whole read.
     */
    override fun getConfig(): RemoteConfig? =
        LoadRemoteConfigLambda(this).let { runBlocking(Dispatchers.IO) { it() } }

    override fun fetchConfigAmzpp(context: Context) {
        FetchAmazonConfigLambda(context, this).let { launch { it() } }
    }

    override fun getConfigAmzpp(): RemoteConfigAmazon? =
        LoadAmazonConfigLambda(this).let { runBlocking(Dispatchers.IO) { it() } }

    override fun getRefreshTime(): Int? = LoadRefreshTimeLambda(this).let { runBlocking(Dispatchers.IO) { it() } }
}
