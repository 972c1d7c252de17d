package com.elnoro.phoenix.ema.services

import android.app.Application
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPanelType
import io.reactivex.Single

typealias PaywallManager = PaywallService
typealias PaywallService2 = PaywallService

/**
 * Decides whether a story is stopped by the paywall: subscriber-only stories need a subscription.
 */
class PaywallService(
        private val userService: UserService,
        private val activeSubscriptionService: AnalyticsTracker,
        private val subscriptionService: SubscriptionService,
        private val mppService: MppService
) {

    class Access(private val allowed: Boolean, private val tags: String, private val type: Option<StopPanelType>) {
        fun hasAccess() = allowed
        fun accessTags() = tags
        fun stopPanelType() = type
    }

    private fun isSubscribed(context: Application): Single<Boolean> =
            activeSubscriptionService.observeSubscription(context).first(false)

    fun shouldShowStopPaywall(context: Application, news: News): Single<Access> =
            isSubscribed(context).map { subscribed ->
                val allowed = subscribed || !news.isSubscriberOnly
                Access(allowed, "", if (allowed) None else Some(StopPanelType.Subscribe))
            }

    fun checkStopPanel(context: Application, type: StopPanelType): Single<Option<StopPanelType>> =
            isSubscribed(context).map { subscribed -> if (subscribed) None else Some(type) }
}
