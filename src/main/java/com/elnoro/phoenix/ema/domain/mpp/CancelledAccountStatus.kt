/*
 * Status info for a cancelled subscription; it passes its description to StatusInfo.
 */
package com.elnoro.phoenix.ema.domain.mpp

data class CancelledAccountStatus(private val description: String) : StatusInfo(description)
