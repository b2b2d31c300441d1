/*
 * Assigns each placement a sticky parallel-or-sequential ad request strategy for an experiment. On
 * the first request a strategy is drawn at random, weighted by the experiment's value, and saved
 * with an expiry time through the experiment DAO. Later requests return the saved code while the
 * lookup for the current time yields it. Disabled experiments or a missing database give null.
 */
package com.dorvador.sdk.mediation.experiments

import android.content.Context
import com.dorvador.sdk.mediation.Experiment
import com.dorvador.sdk.mediation.database.AdsSterDatabase
import com.dorvador.sdk.mediation.database.ExperimentDao
import com.dorvador.sdk.mediation.database.ExperimentEntity
import java.util.concurrent.TimeUnit

internal class AdRequestFlowExperiment(private val context: Context) : ExperimentManager {

    /**
     * Null when no database instance is returned, which makes every getExperiment call return
     * null.
     */
    private val experimentDao by lazy {
        AdsSterDatabase.getInstance(context)?.experimentDao()
    }

    override suspend fun getExperiment(placement: String, experiment: Experiment): String? {
        if (!experiment.isEnabled) {
            return null
        }

        val experimentDao = experimentDao ?: return null

        // A count of zero means no row exists yet for this placement and experiment id.
        val existingCount = experimentDao.isExperimentExists(placement, experiment.id)

        if (existingCount == 0) {
            val currentTimeMillis = System.currentTimeMillis()

            // For example, a 60-minute duration stores now plus 3,600,000 ms.
            val expiryDate =
                currentTimeMillis + TimeUnit.MINUTES.toMillis(experiment.durationInMinutes.toLong())

            val selectedStrategy = try {
                // The value is the chance of sequential: with "0.3", draws above 0.3 give
                // parallel, about 70% of the time, and a null or unparsable value falls back to
                // 0.5.
                if (Math.random() > (experiment.value?.toFloatOrNull() ?: 0.5f)) {
                    AdRequestStrategy.PARALLEL.value
                } else {
                    AdRequestStrategy.SEQUENTIAL.value
                }
            } catch (e: Throwable) {
                if (Math.random() > 0.5) {
                    AdRequestStrategy.PARALLEL.value
                } else {
                    AdRequestStrategy.SEQUENTIAL.value
                }
            }

            experimentDao.insert(
                ExperimentEntity(
                    placement = placement,
                    experimentId = experiment.id,
                    value = selectedStrategy,
                    experimentEndTimeStamp = expiryDate
                )
            )

            return selectedStrategy
        } else {
            val value = experimentDao.getExperimentValueOrNull(
                placement,
                experiment.id,
                System.currentTimeMillis()
            )

            // With no value for the current time, the row is deleted and a new strategy is drawn.
            if (value == null) {
                experimentDao.removeExperiment(placement, experiment.id)
            }

            return value ?: getExperiment(placement, experiment)
        }
    }
}
