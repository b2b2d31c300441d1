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
        launch(block = FetchRemoteConfigLambda(context, this, callback))
    }

    override fun getConfig(): RemoteConfig? =
        runBlocking(Dispatchers.IO, LoadRemoteConfigLambda(this))

    override fun fetchConfigAmzpp(context: Context) {
        launch(block = FetchAmazonConfigLambda(context, this))
    }

    override fun getConfigAmzpp(): RemoteConfigAmazon? =
        runBlocking(Dispatchers.IO, LoadAmazonConfigLambda(this))

    override fun getRefreshTime(): Int? = runBlocking(Dispatchers.IO, LoadRefreshTimeLambda(this))
}
