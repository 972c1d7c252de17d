package com.elnoro.phoenix.ema.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel

/** Binding for layout/activity_onboarding. */
class OnboardingActivityBinding(component: DataBindingComponent?, root: View) :
    BoundLayoutBinding(component, root) {

    private var viewModel: OnboardingViewModel? = null

    init {
        setRootTag(root)
        invalidateAll()
    }

    fun setViewModel(viewModel: OnboardingViewModel?) {
        this.viewModel = viewModel
        variableChanged()
    }

    fun getViewModel(): OnboardingViewModel? = viewModel
}
