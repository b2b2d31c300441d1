/*
 * Wraps an already held cache entry in a success result without suspending.
 */
package com.dorvador.sdk.mediation

internal class CachedAdSuccessLambda(private val entry: CacheEntry) {
    suspend operator fun invoke(): AdResult<Any> {
        return AdSuccess(entry)
    }
}
