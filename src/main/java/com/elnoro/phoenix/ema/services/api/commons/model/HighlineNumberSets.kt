/*
 * Serializable group of optional entries; Set here is this package's desc/value pair, not Kotlin's
 * collection.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class HighlineNumberSets(val id: String? = null, val set: List<Set?> = emptyList()) : Serializable
