/*
 * Serializable quote whose id, text and author name are plain optional strings.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class HighlineQuotes(
    val id: String? = null,
    val text: String? = null,
    val author: String? = null
) : Serializable
