/*
 * Two ad request strategies, each stored and compared by its one-letter code.
 */
package com.dorvador.sdk.mediation.experiments

enum class AdRequestStrategy(val value: String) {
    PARALLEL("P"), SEQUENTIAL("S");

    companion object {
        /**
         * A null or unknown code yields null.
         */
        fun fromValue(value: String?): AdRequestStrategy? {
            return entries.find { it.value == value }
        }
    }
}
