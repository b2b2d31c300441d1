package com.dorvador.sdk.mediation.gam

import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.getAdRequestAsMap
import com.google.android.gms.ads.admanager.AdManagerAdRequest

internal fun MediationAdConfiguration.getAdRequest(adTargeting: Map<String,String?>?):AdManagerAdRequest {
    val adRequestBuilder = AdManagerAdRequest.Builder()
    // Only String values and non-empty lists are sent. Non-string list elements are dropped, and
    // nulls and other types are skipped.
    this.getAdRequestAsMap(adTargeting).forEach { (k, v) ->
        if (v is String) {
            adRequestBuilder.addCustomTargeting(k, v)
        } else if (v is List<*> && v.isNotEmpty()) {
           adRequestBuilder.addCustomTargeting(k, v.filterIsInstance<String>())
        }
    }

    // The publisher provided ID is set only when one is configured.
    this.publisherProvidedId?.let { adRequestBuilder.setPublisherProvidedId(it) }

    return adRequestBuilder.build()
}

@JvmName("getAdRequestFor") internal fun getAdRequest(mediationAdConfiguration: MediationAdConfiguration, adTargeting: Map<String, String?>?) = mediationAdConfiguration.getAdRequest(adTargeting)
