package com.dorvador.sdk.mediation

// Refresh interval is given in minutes and defaults to 180 minutes.
internal fun checkRefreshTime(refreshTime: Int?, mlsTime: Long): Boolean {
    // True once more than refreshTime minutes have passed; the 180 default means 10,800,000 ms.
    return (System.currentTimeMillis() - mlsTime) > (1000 * 60 * (refreshTime ?: 3 * 60))
}
