/*
 * SettingsState variant with the user name, subscription name and expiry date as plain strings,
 * plus billing flag and status.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import com.elnoro.phoenix.ema.domain.mpp.StatusInfo

data class SuccessfulSignIn(
    val userName: String,
    val subscriptionName: String,
    val subscriptionExpiryDate: String,
    val isBillingActive: Boolean,
    val accountStatus: StatusInfo
) : SettingsState()
