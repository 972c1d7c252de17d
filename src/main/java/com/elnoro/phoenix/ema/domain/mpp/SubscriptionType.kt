/*
 * Maps a billing period string to a subscription type and its label resource.
 */
package com.elnoro.phoenix.ema.domain.mpp

import androidx.annotation.StringRes
import com.kansascity.trueblue.R

enum class SubscriptionType(val value: String, @StringRes val label: Int) {
    MONTHLY("P1M", R.string.subscription_type_monthly),
    ANNUAL("P1Y", R.string.subscription_type_annual),
    UNKNOWN("", R.string.subscription_type_unknown);

    companion object {
        /**
         * Matching is exact and case-sensitive; null or any value that matches no entry gives
         * UNKNOWN.
         */
        fun fromValue(value: String?): SubscriptionType = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
