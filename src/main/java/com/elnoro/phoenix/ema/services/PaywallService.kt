package com.elnoro.phoenix.ema.services

import android.app.Application
import android.provider.Settings
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.mpp.MeterCounts
import com.elnoro.phoenix.ema.domain.mpp.Metering
import com.elnoro.phoenix.ema.domain.mpp.Other
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.signin.MelvilleApi
import com.elnoro.phoenix.ema.services.api.signin.model.request.MeterRequest
import com.elnoro.phoenix.ema.services.api.signin.model.response.MeterResponse
import com.elnoro.phoenix.ema.util.ui.ContentTypeUtils
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPanelType
import io.reactivex.Single

/**
 * Decides whether a story is stopped by the paywall. Subscribers (the signed-in user's access, or the
 * subscription status) read everything; locked stories need a subscription; every other story is counted by
 * the back-end's meter, which answers whether the reader may open it. A failed check is an error, never access.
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
        override fun toString() = "Access(allowed=$allowed, tags=$tags, type=$type)"
    }

    private fun currentUser(): Single<Option<User>> = userService.getUser().first(None)

    private fun isSubscribed(context: Application, user: Option<User>): Single<Boolean> =
            activeSubscriptionService.observeSubscription(context).first(false)
                    .map { subscribed -> subscribed || user.exists { hasAccess(it) } }

    // MPP entitlements, or a subscription in good standing (not on hold, expired or cancelled).
    private fun hasAccess(user: User): Boolean = user.access.fold(
            { subscriptions -> subscriptions.any { subscriptionService.getSubscriptionStatusInfo(Some(listOf(it))) is Other } },
            { entitlements -> entitlements.isNotEmpty() })

    private fun marketName(): Single<String> = subscriptionService.getSubscriptionConfig().first(None)
            .map { config -> config.flatMap { it.marketName }.getOrElse { "" } }

    /**
     * The back-end's meter: counts the story for the signed-in user, else for this device's reader.
     */
    private fun meter(context: Application, news: News, user: Option<User>): Single<Metering> =
            subscriptionService.getSubscriptionConfig().first(None)
                    .map { config -> config.flatMap { it.melvilleApiBaseUrl }.getOrElse { throw IllegalStateException("No MPP base URL") } }
                    .flatMap { RetrofitUtils.retrofitClient(it) }
                    .flatMap { retrofit ->
                        val request = MeterRequest(news.id.orEmpty(), user.map { it.sessionId }.orNull(),
                                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
                        retrofit.fold({ Single.error<MeterResponse>(it) }, { it.create(MelvilleApi::class.java).meter(request).singleOrError() })
                    }
                    .map { Metering(it.allowAccess, None, it.meterCounts.toOption().map { c -> MeterCounts(c.accessMeter.toOption()) }, it.statusCode.toOption()) }

    fun shouldShowStopPaywall(context: Application, news: News): Single<Access> =
            currentUser().flatMap { user ->
                isSubscribed(context, user).flatMap { subscribed ->
                    when {
                        subscribed -> Single.just(Access(true, "subscriber", None))
                        ContentTypeUtils.isLocked(news) -> Single.just(Access(false, "subscriber-only", Some(StopPanelType.SignIn)))
                        else -> meter(context, news, user).flatMap { metering ->
                            when {
                                metering.allowAccess -> Single.just(Access(true, "metered", None))
                                // 401: the reader must register before reading more; 402 (or any other): subscribe.
                                metering.statusCode == Some(401) ->
                                    marketName().map { Access(false, "metered", Some(StopPanelType.CreateAccount(it))) }
                                else -> Single.just(Access(false, "metered", Some(StopPanelType.Subscribe)))
                            }
                        }
                    }
                }
            }

    /**
     * The panel a story showing [type] needs now: none for a subscriber, subscribe instead of create account once
     * someone is signed in, and the create-account panel with the market's name.
     */
    fun checkStopPanel(context: Application, type: StopPanelType): Single<Option<StopPanelType>> =
            currentUser().flatMap { user ->
                isSubscribed(context, user).flatMap { subscribed ->
                    when {
                        subscribed -> Single.just(None)
                        type is StopPanelType.CreateAccount && user.isDefined() -> Single.just(Some(StopPanelType.Subscribe))
                        type is StopPanelType.CreateAccount -> marketName().map { Some(StopPanelType.CreateAccount(it)) }
                        else -> Single.just(Some(type))
                    }
                }
            }
}
