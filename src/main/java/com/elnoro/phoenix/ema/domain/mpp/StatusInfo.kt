/*
 * Sealed base for OnHold and Other, and the description is not stored here.
 */
package com.elnoro.phoenix.ema.domain.mpp

sealed class StatusInfo(description: String)
