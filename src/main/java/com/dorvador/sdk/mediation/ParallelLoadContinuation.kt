package com.dorvador.sdk.mediation
