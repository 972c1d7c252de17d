package com.elnoro.phoenix.ema.viewmodel.signin.accountlookup

import android.app.Application
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.SubscriptionService2

class AccountLookupViewModel(
    private val subscriptionService: SubscriptionService2,
    application: Application
) : BaseViewModel(application)
