/*
 * Serializable holder for an optional author name, null when absent.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class Author(val name: String? = null) : Serializable
