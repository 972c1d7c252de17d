/*
 * Serializable wrapper for one optional piece of lead text.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class LeadText(val text: String? = null) : Serializable
