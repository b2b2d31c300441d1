/*
 * Selects which RemoteConfiguration the factory builds; it has one constant.
 */
package com.dorvador.sdk.mediation

enum class RemoteConfigurationType {
    S3BUCKET
}
