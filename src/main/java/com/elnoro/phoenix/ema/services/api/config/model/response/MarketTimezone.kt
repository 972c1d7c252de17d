/*
 * Holds the market time zone abbreviation, null when absent.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

data class MarketTimezone(val abbreviation: String? = null)
