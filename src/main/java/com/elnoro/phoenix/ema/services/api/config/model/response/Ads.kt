/*
 * Ad settings from the config: an enabled flag and AdMob unit ids for tablet and phone, every
 * level nullable.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

data class Ads(
    val enabled: Boolean? = null,
    val admob: Admob? = null
) {
    data class Admob(
        val tablet: AdUnit? = null,
        val phone: AdUnit? = null
    )

    data class AdUnit(val adUnitId: String? = null)
}
