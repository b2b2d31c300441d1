/*
 * Produces a fixed failure result with error code 1, reporting that an ad already exists.
 */
package com.dorvador.sdk.mediation

internal class AlreadyCachedFailureLambda {
    suspend operator fun invoke(): AdResult<Any> {
        return AdFailure(AdError(1, "Ad alredy exist"))
    }
}
