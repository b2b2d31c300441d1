package com.dorvador.sdk.mediation

/**
 * Supplies the current AdConfiguration; implementations decide where it is read from.
 */
interface AdConfigurationProvider {
  val adConfiguration: AdConfiguration

}
