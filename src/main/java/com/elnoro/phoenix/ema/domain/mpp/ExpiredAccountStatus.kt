/*
 * Status info for an expired subscription; it passes its description to StatusInfo.
 */
package com.elnoro.phoenix.ema.domain.mpp

data class ExpiredAccountStatus(private val description: String) : StatusInfo(description)
