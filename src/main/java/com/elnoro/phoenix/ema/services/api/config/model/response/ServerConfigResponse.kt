/*
 * Top-level server config body. It groups sections, subscription settings, ads, legal links, the
 * market time zone and a data source. Every part defaults to null and must be checked before use.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions.SubscriptionsResponse

data class ServerConfigResponse(
    val sectionsInfo: SectionsInfo? = null,
    val subscriptions: SubscriptionsResponse? = null,
    val ads: Ads? = null,
    val links: Links? = null,
    val marketTimezone: MarketTimezone? = null,
    val dataSource: DataSource? = null
)
