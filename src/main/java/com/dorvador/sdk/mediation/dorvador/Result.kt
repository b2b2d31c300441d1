/*
 * Outcome of an operation: either a value or an AdError.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdError

sealed class Result<out R>

data class Success<out R>(val data: R) : Result<R>()

data class Failure(val error: AdError) : Result<Nothing>()
