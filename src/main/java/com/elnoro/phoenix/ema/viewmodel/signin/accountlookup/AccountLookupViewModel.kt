/*
 * A view model that receives a SubscriptionService and the Application and adds nothing to
 * BaseViewModel.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.accountlookup

import android.app.Application
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.SubscriptionService

class AccountLookupViewModel(
    private val subscriptionService: SubscriptionService,
    application: Application
) : BaseViewModel(application)
