/*
 * Serializable description/value pair. Within this package its name takes precedence over Kotlin's
 * default-imported Set.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class Set(val desc: String? = null, val value: String? = null) : Serializable
