/*
 * Hosts the onboarding screen: it binds the layout to an OnboardingViewModel, passes intent extras
 * and returned activity results to that model, and turns each event the model emits into a call to
 * its paired view handler through dispatch. Koin builds the model lazily on first access, so the
 * intent must already be set, which holds from onCreate on. In onCreate the error flag and the
 * launch extras reach the model before start is called.
 */
package com.elnoro.phoenix.ema.view.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.databinding.OnboardingActivityBinding
import com.elnoro.phoenix.ema.util.common.dispatch
import com.elnoro.phoenix.ema.util.common.launchExtras
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingActions
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class OnboardingActivity : AppCompatActivity() {

    companion object

    /**
     * The "show-account-hold" extra defaults to false when absent and is passed to the model as a
     * construction parameter.
     */
    private val onboardingViewModel: OnboardingViewModel by viewModel {
        parametersOf(intent.getBooleanExtra("show-account-hold", false))
    }

    private var errorPresent: Boolean = false

    private fun onCookieBannerResult() {
        onboardingViewModel.onCookieBannerResult()
    }

    private fun onPaymentMethodsResult() {
        onboardingViewModel.onPaymentMethodsResult(this)
    }

    /**
     * For 101 and 102 the result code and data are ignored, and the model only learns that the
     * screen returned. 102 is the request code that OpenManagePaymentMethods uses to start the
     * Play Store screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            101 -> onCookieBannerResult()

            // Result of the Play Store payment methods screen
            102 -> onPaymentMethodsResult()

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_onboarding) as OnboardingActivityBinding
        // With the activity as lifecycle owner, LiveData bound in the layout updates the views;
        // without it the bound values would not refresh.
        binding.setLifecycleOwner(this)
        binding.setViewModel(onboardingViewModel)

        onboardingViewModel.viewDataEvents().observe(this, object : Observer<Pair<OnboardingActions, ViewHandler<*>>> {
            override fun onChanged(pair: Pair<OnboardingActions, ViewHandler<*>>) {
                pair.first.let {
                    // The handler cast is unchecked. Each event must pair a state with a handler
                    // built for OnboardingActions.
                    dispatch(it, pair.second as ViewHandler<OnboardingActions>, onboardingViewModel)
                }
            }
        })

        errorPresent = intent.getBooleanExtra("is-error-present", false)

        if (errorPresent) {
            onboardingViewModel.onErrorPresent()
        }

        onboardingViewModel.setLaunchExtras(intent.launchExtras())
        onboardingViewModel.start()
    }

    /**
     * Takes a View so it can be wired as a layout click handler; the view itself is not used.
     */
    fun onContinueToAppClicked(view: View) {
        onboardingViewModel.onContinueToAppClicked(this)
    }
}
