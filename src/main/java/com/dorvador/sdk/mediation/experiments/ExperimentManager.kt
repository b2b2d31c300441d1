package com.dorvador.sdk.mediation.experiments

import com.dorvador.sdk.mediation.Experiment

/**
 * Gives the value a placement takes in an experiment; null when the experiment is off.
 */
internal interface ExperimentManager {
    suspend fun getExperiment(placement: String, experiment: Experiment): String?
}
