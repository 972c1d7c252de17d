package com.elnoro.phoenix.ema.viewmodel.signin.createaccount

import android.app.Application
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.ArticleRepository
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.SubscriptionService2
import com.elnoro.phoenix.ema.services.UserService2
import com.elnoro.phoenix.ema.services.omniture.OmnitureService

class CreateAccountViewModel(
    private val omnitureService: OmnitureService,
    private val subscriptionService: SubscriptionService2,
    private val sectionService: SectionService2,
    private val socialSignInService: ArticleRepository,
    private val userService: UserService2,
    private val mppService: MppService2,
    application: Application
) : BaseViewModel(application)
