package com.dorvador.sdk.mediation.dorvador

/**
 * Sealed, so a when over its subclasses needs no else branch.
 */
sealed class Result<out R>
