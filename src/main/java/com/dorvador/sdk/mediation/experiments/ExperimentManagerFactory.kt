/*
 * Picks the ExperimentManager for an experiment id; only adRequestFlowExp is handled, and each
 * call builds a new AdRequestFlowExperiment on the given context.
 */
package com.dorvador.sdk.mediation.experiments

import android.content.Context

internal object ExperimentManagerFactory {
    const val AD_REQUEST_FLOW_EXPERIMENT_ID = "adRequestFlowExp"

    /**
     * Any experiment id other than adRequestFlowExp throws UnsupportedOperationException.
     */
    fun create(context: Context, experimentId: String): ExperimentManager = when (experimentId) {
        AD_REQUEST_FLOW_EXPERIMENT_ID -> AdRequestFlowExperiment(context)
        else -> throw UnsupportedOperationException(experimentId)
    }
}
