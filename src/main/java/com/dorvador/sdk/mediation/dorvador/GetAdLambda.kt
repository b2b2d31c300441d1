package com.dorvador.sdk.mediation.dorvador

// Suspend block that requests an ad from the REST adapter.
internal fun getAdLambda(params: Map<String, Any?>): suspend () -> Any? = {
    DorvaDorRestAdapterImpl.getAd(params)
}
