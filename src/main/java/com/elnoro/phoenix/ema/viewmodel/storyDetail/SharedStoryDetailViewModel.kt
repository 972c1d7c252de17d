/*
 * Asks the paywall service whether the reader may act on a story or must see a stop panel, and
 * reports each outcome to the view through one LiveData of event and handler pairs. Deliberate
 * actions and page views both go through shouldDisplayStopPaywall. It queries and tracks analytics
 * on the io scheduler. Then, on the main thread, it runs the caller's action only when access is
 * granted and publishes a ShouldShowStopPaywall event. Sign-in results, paywall results, stop
 * panel rechecks and comment counts publish their own events to the same LiveData. Every
 * subscription joins one CompositeDisposable that onCleared disposes.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import android.app.Activity
import android.app.Application
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.extensions.fx
import arrow.core.toOption

import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.analytics.articleKey
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.services.PaywallService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.PaywallTracker
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.tagOf
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.OverrideStopPanelViewStateHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.RemoveStopPanelViewStateHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.ShouldShowStopPanelViewStateHandler
import com.elnoro.phoenix.ema.view.storydetail.handler.UpdateFacebookCommentsHandler

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class SharedStoryDetailViewModel(
        application: Application,
        private val paywallService: PaywallService,
        private val omnitureService: OmnitureService
) : BaseViewModel(application) {

    /**
     * Each value pairs an event with the handler that applies it to the view; a newer value
     * replaces an older one, so observers see only the latest.
     */
    private val stopPanelState = MutableLiveData<Pair<SharedStoryDetailEvent, ViewHandler<*>>>()
    private var disposables = CompositeDisposable()

    /**
     * Renames the JVM getter because the property getter and getViewState() would otherwise share
     * the signature getViewState().
     */
    @get:JvmName("viewStateData")
    val viewState: LiveData<Pair<SharedStoryDetailEvent, ViewHandler<*>>>
        get() = stopPanelState

    val events get() = viewState

    fun getViewState() = viewState

    override fun onCleared() {
        // Disposing stops pending paywall queries, so none of them writes stopPanelState after the
        // view model is cleared.
        disposables.dispose()

        super.onCleared()
    }

    /**
     * A null article is dropped by toOption, so no query starts and the action never runs.
     */
    fun onDeliberateAction(article: News, action: (() -> Unit)) {
        article.toOption().map {
            disposables.add(shouldDisplayStopPaywall(it, action))
        }
    }

    /**
     * When the view is on the Article screen, should the Paywall Stop show as well?
     */
    private fun shouldDisplayStopPaywall(news: News, action: (() -> Unit)? = null): Disposable {
        // The doOnSuccess work below runs on the io thread, before observeOn switches to the main
        // thread.
        return paywallService.shouldShowStopPaywall(getApplication(), news)
                .subscribeOn(AppSchedulers.io())
                .doOnSuccess {
                    if (it.hasAccess()) {
                        val application: Application = getApplication()
                        omnitureService.trackPaywallStory(application, news, it.accessTags(), AndroidCommons.isInternetConnected(application))
                        PaywallTracker.track(news, application)
                    } else {
                        // stopPanelType is an Option; when it is None, no paywall view is tracked.
                        it.stopPanelType().map { stopPanelType ->
                            trackPaywallView(news.id.orEmpty(), stopPanelType, news.articleKey())
                        }
                    }
                }
                .observeOn(AppSchedulers.mainThread())
                .subscribe({
                    LogEntriesService.logToConsole("Metering", "Response $it")

                    // When access is denied, the caller's action is skipped and only the stop
                    // panel event below reaches the view.
                    if (it.hasAccess()) {
                        action?.invoke()
                    }

                    // Published for both outcomes, with isShown as the negation of access; setting
                    // value directly needs the main thread, which observeOn provides.
                    stopPanelState.value = Pair(
                            ShouldShowStopPaywall(isShown = !it.hasAccess(), newsId = news.id.orEmpty(), appAccessTags = news.articleKey(), type = it.stopPanelType()),
                            ShouldShowStopPanelViewStateHandler
                    )
                }) {
                    // On error, only a log line is written: no event is published and the action
                    // is not run.
                    LogEntriesService.logErrorToConsole(tagOf(this), "Error on view.", it.message.toString())
                }
    }

    fun runWithNews(news: News, action: () -> Unit) = onDeliberateAction(news, action)

    /**
     * The action's result is discarded so it fits the Unit action that onDeliberateAction takes.
     */
    fun withNews(news: News, action: () -> Any?) = onDeliberateAction(news) { action() }

    fun playVideo(news: News, action: () -> Unit) = onDeliberateAction(news, action)

    /**
     * Scrolling re-runs the paywall check with a no-op action, so only the stop panel event
     * matters here.
     */
    fun onStoryScrolled(news: News) = onDeliberateAction(news) {}

    fun selectStory(news: News?) = onPageViewed(news)

    fun setCurrentNews(news: News?) = onPageViewed(news)

    fun handleActivityResult(resultCode: Int, data: Intent?) = onFinishSignInFromStopPanel(resultCode, data)

    fun setStopPanelType(type: StopPanelType) = checkStopPanelState(type)

    fun updateCommentCount(url: String, count: Int) = updateFacebookComments(url, count)

    /**
     * Same check as onDeliberateAction but with no action, so it can only publish the stop panel
     * event.
     */
    fun onPageViewed(news: News?) {
        news.toOption().map {
            disposables.add(shouldDisplayStopPaywall(it))
        }
    }

    fun onPaywallResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            // postValue is used so this works from any thread.
            stopPanelState.postValue(Pair(RemoveStopPanelState(true), RemoveStopPanelViewStateHandler))
        }
    }

    fun onFinishSignInFromStopPanel(resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val accessName = intent?.getStringExtra("key_digital_access_name")
            val accessExpiration = intent?.getStringExtra("key_digital_access_expiration")

            // Both the access name and a valid (not yet expired) expiration date are required
            Option.fx {
                // If either extra is missing, or the expiration fails the date check, fx yields
                // None and no event is posted.
                val (name) = accessName.toOption()
                val (expiration) = accessExpiration.toOption()
                        .filter { TimeUtils.isDateValid(it, "yyyy-MM-dd'T'HH:mm:ss") }
            }.map {
                stopPanelState.postValue(Pair(RemoveStopPanelState(true), RemoveStopPanelViewStateHandler))
            }
        }
    }

    fun trackPaywallView(newsId: String, type: StopPanelType, appAccessTags: String) {
        // The when must cover every StopPanelType; Subscribe is matched by equality, and the other
        // two by type.
        val paywallType = when (type) {
            StopPanelType.Subscribe -> "Paywall: Stop"
            is StopPanelType.CreateAccount -> "Paywall: Create Account Stop"
            is StopPanelType.SignIn -> "Subscriber Only Paywall: Stop"
        }

        val paywallParams = hashMapOf(
                "apppaywallstoryid" to newsId,
                "appaccesstag" to appAccessTags
        )

        omnitureService.trackEvent(
            pageName = paywallType,
            context = getApplication(),
            action = "Paywall",
            value = paywallType,
            params = paywallParams
        )
    }

    fun updateFacebookComments(articleUrl: String, commentCount: Int) {
        stopPanelState.postValue(Pair(UpdateFacebookComments(articleUrl, commentCount), UpdateFacebookCommentsHandler))
    }

    fun checkStopPanelState(type: StopPanelType) {
        // The service answers with an Option of the stop panel type that should currently apply.
        disposables.add(paywallService.checkStopPanel(getApplication(), type)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe({
                    when (it) {
                        is Some -> {
                            // An override is published only when the service's type differs from
                            // the requested one; a matching type publishes nothing.
                            if (type != it.t) {
                                stopPanelState.value = Pair(OverrideStopPanel(it.t.toOption(), null), OverrideStopPanelViewStateHandler)
                            }
                        }
                        // None means no stop panel should apply, so the view is told to remove it.
                        None -> stopPanelState.value = Pair(RemoveStopPanelState(true), RemoveStopPanelViewStateHandler)
                    }
                }) {
                    LogEntriesService.logErrorToConsole(tagOf(this), "Error on view.", it.message.toString())
                })
    }
}
