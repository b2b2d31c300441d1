package com.dorvador.sdk.mediation

/**
 * Told once per initialization: the status of each enabled ad partner, or why no partner could be
 * started.
 */
interface InitializationListener {
    fun onInitializationComplete(adapterStatuses: List<AdapterStatus>)
    fun onInitializationFailed(error: AdError)
}
