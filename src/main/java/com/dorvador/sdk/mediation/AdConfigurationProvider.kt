/*
 * Supplies the current ad configuration, or null when none is available.
 */
package com.dorvador.sdk.mediation

interface AdConfigurationProvider {
  fun getAdConfiguration(): AdConfiguration?

}
