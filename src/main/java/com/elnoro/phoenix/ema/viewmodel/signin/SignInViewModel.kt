package com.elnoro.phoenix.ema.viewmodel.signin

import android.app.Application
import androidx.lifecycle.LiveData
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.ArticleRepository
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.SubscriptionService2
import com.elnoro.phoenix.ema.services.UserService2
import com.elnoro.phoenix.ema.services.api.twitter.TwitterService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.SingleLiveEvent
import com.elnoro.phoenix.ema.view.handler.ViewHandler

class SignInViewModel(
    private val omnitureService: OmnitureService,
    private val userService: UserService2,
    private val socialSignInService: ArticleRepository,
    private val subscriptionService: SubscriptionService2,
    private val mppService: MppService2,
    private val twitterService: TwitterService,
    application: Application
) : BaseViewModel(application) {

    private val viewStateEvent = SingleLiveEvent<Pair<SignInViewState, ViewHandler<*>>>()

    val viewState: LiveData<Pair<SignInViewState, ViewHandler<*>>> get() = viewStateEvent

    fun onBackPressed() {}
}
