/*
 * Calls through here run cacheAd one at a time under cacheAdMutex.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.sync.withLock

suspend fun DorvaDorMediationManager.cacheAdLocked(requestConfig: AdRequestConfiguration) {
    cacheAdMutex.withLock {
        cacheAd(requestConfig)
    }
}
