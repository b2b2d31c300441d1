/*
 * Models the outcome of an ad request as a session id, a success carrying data, or an error with
 * failure details.
 */
package com.dorvador.sdk.mediation

sealed class AdResult<out R> {
  data class SessionIdHolder(val sessionId : SessionId): AdResult<Nothing>()
  data class Success<out T>(val data: T) : AdResult<T>()
  data class Error(val exception: FailInfo) : AdResult<Nothing>()

}

typealias AdSuccess<T> = AdResult.Success<T>
typealias AdFailure = AdResult.Error
typealias FailInfo = AdError
typealias SessionId = String
