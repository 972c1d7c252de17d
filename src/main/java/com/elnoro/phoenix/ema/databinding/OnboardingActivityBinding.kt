/*
 * Turns an OnboardingActions snapshot into the text and visibility of the onboarding views.
 * setViewModel subscribes to the view model's state LiveData, and each emission is stored in state
 * and marks the binding dirty, so BoundLayoutBinding calls bind on the next rebind. The button
 * listeners are attached once in init and look up the view model only when tapped, so taps before
 * setViewModel do nothing.
 */
package com.elnoro.phoenix.ema.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingActions
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingType
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel
import com.kansascity.trueblue.R

/**
 * Binding for layout/activity_onboarding: shows the view model's state (the type's title and message, the market
 * name, the buttons the type offers, a loading indicator) and sends the button taps to the view model; continue
 * goes through the layout's onClick.
 */
class OnboardingActivityBinding(component: DataBindingComponent?, root: View) :
    BoundLayoutBinding(component, root) {

    /**
     * Each view is looked up once from the inflated root; a null lookup fails construction,
     * because the properties are non-null.
     */
    val onboardingImage: ImageView = root.findViewById(R.id.onboardingImage)
    val onboardingTitle: TextView = root.findViewById(R.id.onboardingTitle)
    val onboardingMessage: TextView = root.findViewById(R.id.onboardingMessage)
    val marketName: TextView = root.findViewById(R.id.marketName)
    val loadingIndicator: ProgressBar = root.findViewById(R.id.loadingIndicator)
    val continueToAppButton: Button = root.findViewById(R.id.continueToAppButton)
    val managePaymentButton: Button = root.findViewById(R.id.managePaymentButton)
    val signInButton: Button = root.findViewById(R.id.signInButton)
    val skipButton: Button = root.findViewById(R.id.skipButton)

    private var viewModel: OnboardingViewModel? = null
    /**
     * This is the last value the view model's LiveData emitted. It stays null until the first
     * emission, and bind then treats the type as NONE.
     */
    private var state: OnboardingActions? = null

    /**
     * invalidateAll marks the binding dirty, so the first pass draws the NONE state before any
     * view model is set.
     */
    init {
        managePaymentButton.setOnClickListener { viewModel?.openManagePayments(it.context) }
        signInButton.setOnClickListener { viewModel?.signIn(it.context) }
        skipButton.setOnClickListener { viewModel?.skipOnboarding(it.context) }
        setRootTag(root)
        invalidateAll()
    }

    fun setViewModel(viewModel: OnboardingViewModel?) {
        // The lifecycle owner must already be set when this is called; otherwise no observer is
        // added and state stays null.
        this.viewModel = viewModel
        // Like a layout expression on LiveData: the state is observed while the lifecycle owner is active.
        lifecycleOwner?.let { owner -> viewModel?.stateLiveData?.observe(owner, Observer { state = it; variableChanged() }) }
        variableChanged()
    }

    fun getViewModel(): OnboardingViewModel? = viewModel

    /**
     * Worked case: WELCOME with hasImages true and isLoading false shows the image, title,
     * message, sign-in, continue and skip, and hides loading and manage-payment. With no state
     * yet, the type is NONE, so only loading and continue show, and the title, message and market
     * name are cleared.
     */
    override fun bind() {
        val type = state?.type ?: OnboardingType.NONE
        // offer is true only for the two types that invite sign-in, and it gates both the image
        // and the sign-in button.
        val offer = type == OnboardingType.WELCOME || type == OnboardingType.NEW_CHANGES
        onboardingImage.visibility = visibleIf(offer && state?.hasImages == true)
        // The when is exhaustive over OnboardingType, so a new enum value stops compilation here
        // until it is handled.
        onboardingTitle.text = when (type) {
            OnboardingType.WELCOME -> root.context.getString(R.string.onboarding_welcome_title)
            OnboardingType.NEW_CHANGES -> root.context.getString(R.string.onboarding_new_changes_title)
            OnboardingType.ACCOUNT_HOLD -> root.context.getString(R.string.onboarding_account_hold_title)
            OnboardingType.NONE -> null
        }
        onboardingMessage.text = when (type) {
            OnboardingType.WELCOME -> root.context.getString(R.string.onboarding_welcome_message)
            OnboardingType.NEW_CHANGES -> root.context.getString(R.string.onboarding_new_changes_message)
            OnboardingType.ACCOUNT_HOLD -> root.context.getString(R.string.onboarding_account_hold_message)
            OnboardingType.NONE -> null
        }
        marketName.text = state?.marketName
        // Loading shows while no screen type is known yet, or while the state reports a request in
        // progress.
        loadingIndicator.visibility = visibleIf(type == OnboardingType.NONE || state?.isLoading == true)
        // Until a config picks a screen (other markets never do), continue still leads on to the app.
        continueToAppButton.visibility = visibleIf(type != OnboardingType.ACCOUNT_HOLD)
        signInButton.visibility = visibleIf(offer)
        managePaymentButton.visibility = visibleIf(type == OnboardingType.ACCOUNT_HOLD)
        // Skip shows for every chosen type and hides only in NONE.
        skipButton.visibility = visibleIf(type != OnboardingType.NONE)
    }

    /**
     * GONE rather than INVISIBLE, so hidden views take no space in the layout.
     */
    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE
}
