/*
 * Forwards paywall button taps and nothing else. bind is not overridden, so setting the view model
 * changes no view content and only decides which view model the listeners call. The listeners read
 * viewModel at tap time, so taps before setViewModel are ignored.
 */
package com.elnoro.phoenix.ema.databinding

import android.view.View
import android.widget.Button
import androidx.databinding.DataBindingComponent
import com.elnoro.phoenix.ema.viewmodel.paywall.StopPaywallViewModel
import com.kansascity.trueblue.R

/** Binding for layout/fragment_stop_paywall: its buttons call the view model. */
class StopPaywallBinding(component: DataBindingComponent?, root: View) :
    BoundLayoutBinding(component, root) {

    val subscribeButton: Button = root.findViewById(R.id.subscribeButton)
    val signInNowButton: Button = root.findViewById(R.id.signInNowButton)

    private var viewModel: StopPaywallViewModel? = null

    init {
        subscribeButton.setOnClickListener { viewModel?.onSubscribeClick() }
        signInNowButton.setOnClickListener { viewModel?.onSignInNowClick() }
        setRootTag(root)
        invalidateAll()
    }

    fun setViewModel(viewModel: StopPaywallViewModel?) {
        this.viewModel = viewModel
        variableChanged()
    }

    fun getViewModel(): StopPaywallViewModel? = viewModel
}
