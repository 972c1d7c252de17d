/*
 * Serializable factoid with an optional id and text, both null by default.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class HighlineFactoids(val id: String? = null, val text: String? = null) : Serializable
