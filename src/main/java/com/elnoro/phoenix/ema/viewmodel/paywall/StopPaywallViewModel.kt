/*
 * Handles clicks on the stop paywall. Each click first logs an analytics event labelled by the
 * chosen PaywallVariant, then posts an action paired with its handler to a LiveData the view
 * observes. Call setNewsInfo before any click, because both clicks read the stored story payload.
 * The sign-in click looks up the current user on a background scheduler and posts the result on
 * the main scheduler. Its subscriptions are kept in disposables and disposed in onCleared.
 */
package com.elnoro.phoenix.ema.viewmodel.paywall

import android.app.Application
import androidx.lifecycle.LiveData
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.exception.auth.AuthException
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.SingleLiveEvent
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.paywall.handlers.OpenSettingsPageHandler
import com.elnoro.phoenix.ema.view.paywall.handlers.OpenSignInPageHandler
import com.elnoro.phoenix.ema.view.paywall.handlers.OpenSubscribePageHandler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Flowable
import org.koin.core.KoinComponent

class StopPaywallViewModel
constructor(
  application: Application,
  private val omnitureService: OmnitureService,
  private val type: PaywallVariant,
  private val userService: UserService
) : BaseViewModel(application), KoinComponent
{

  // Holds the user-lookup subscriptions so onCleared can dispose them; otherwise a lookup
  // finishing after clearing would still set actionEvents.
  private val disposables = CompositeDisposable()
  // Each event pairs the action with the ViewHandler that carries it out, and is exposed read-only
  // through actions.
  private val actionEvents = SingleLiveEvent<Pair<PaywallAction, ViewHandler<*>>>()

  override fun onCleared()
  {
    super.onCleared()
    disposables.dispose()
  }

  // JvmName renames the getter so it does not clash on the JVM with the explicit getActions
  // function below.
  @get:JvmName("actionsData")
  val actions: LiveData<Pair<PaywallAction, ViewHandler<*>>>
    get() = actionEvents

  fun getActions() = actions

  // Starts as an empty payload, so clicks made before setNewsInfo track that default story id.
  private var newsInfo = NewsAnalyticsPayload()

  fun onSignInNowClick()
  {
    val trackingMetaData = hashMapOf(
      "apppaywallstoryid" to newsInfo.storyId)
    omnitureService.trackEvent(
      destination = "Paywall",
      paywallType = type.getPageName(),
      paywallEventType = type.getTrackingId(),
      clickedTo = type.getSignInPageName(),
      trackingMetaData = trackingMetaData
    )

    // A signed-in user is sent to the settings page, anyone else to sign-in.
    disposables.add(
      userService.getUser()
        .flatMap { userInfo ->
          userInfo.map { user ->
            Flowable.just(user)
          }.getOrElse {
            // Turning an empty Option into an error sends it to the error callback below, which
            // picks sign-in; real lookup failures take the same path.
            Flowable.error(AuthException.NoUserException())
          }
        }
        .subscribeOn(AppSchedulers.background())
        .observeOn(AppSchedulers.main())
        .subscribe(
          { actionEvents.value = OpenSettingsPage to OpenSettingsPageHandler() },
          { actionEvents.value = OpenSignInPage to OpenSignInPageHandler() }
        )
    )
  }

  fun onSubscribeClick()
  {
    val trackingMetaData = hashMapOf(
      "apppaywallstoryid" to newsInfo.storyId)
    omnitureService.trackEvent(
      destination = "Paywall",
      paywallType = type.getPageName(),
      paywallEventType = type.getTrackingId(),
      clickedTo = type.getSubscribePageName(),
      trackingMetaData = trackingMetaData
    )

    // Posts at once with no user check, passing the handler object itself rather than a new
    // instance as the sign-in path does.
    actionEvents.value = OpenSubscribePage(newsInfo) to OpenSubscribePageHandler
  }

  fun setNewsInfo(newsInfo: NewsAnalyticsPayload)
  {
    this.newsInfo = newsInfo
  }

  // Supplies the analytics labels; the variant passed to the constructor fixes which label set
  // every event in this view model uses.
  sealed class PaywallVariant
  {
    abstract fun getPageName(): String

    abstract fun getTrackingId(): String

    abstract fun getSignInPageName(): String

    abstract fun getSubscribePageName(): String

    object DefaultVariant : PaywallVariant()
    {
      override fun getPageName(): String = "Paywall: Stop"

      override fun getTrackingId(): String = "apppaywallstop"

      override fun getSignInPageName(): String = "Paywall: Sign In"

      override fun getSubscribePageName(): String = "Paywall: Subscribe"
    }

    object SubscriberOnlyVariant : PaywallVariant()
    {
      override fun getPageName(): String = "Subscriber Only Paywall: Stop"

      override fun getTrackingId(): String = "appsubscriberonlypaywallstop"

      override fun getSignInPageName(): String = "Subscriber Only Paywall: Sign In"

      override fun getSubscribePageName(): String = "Subscriber Only Paywall: Subscribe"
    }
  }
}
