/*
 * Shows the subscriber-only paywall, bound to a StopPaywallViewModel built with the
 * subscriber-only variant. Each action the view model emits is passed, with its handler, to
 * bindPaywallAction. The news payload arrives through the arguments set by newInstance and reaches
 * the view model before binding. Results of activities launched from here come back through
 * onActivityResult: codes 1 and 3 go to the shared story-detail view model, and all other codes go
 * to the base class.
 */
package com.elnoro.phoenix.ema.view.paywall

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.databinding.SubscriberOnlyPaywallBinding
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.util.common.bindPaywallAction
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.paywall.PaywallAction
import com.elnoro.phoenix.ema.viewmodel.paywall.StopPaywallViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Fragment to show the paywall content for user.
 */
class SubscriberOnlyPaywallFragment : Fragment() {
    /**
     * Scoped to this fragment, with the variant handed to the view model's constructor through
     * Koin.
     */
    private val stopPaywallViewModel by viewModel<StopPaywallViewModel> {
        parametersOf(StopPaywallViewModel.PaywallVariant.SubscriberOnlyVariant)
    }
    /**
     * Koin's sharedViewModel is scoped to the host activity, so results handled here reach the
     * screen that owns this fragment.
     */
    private val sharedStoryDetailViewModel by sharedViewModel<SharedStoryDetailViewModel>()

    /**
     * Handles result from the activities launched from this fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Code 1 is the request code OpenSignInPageHandler uses, so sign-in results land here.
            1 -> sharedStoryDetailViewModel.handleActivityResult(
                resultCode,
                data
            )
            // Code 3 comes from OpenSubscribePageHandler's purchase launch, and only the result
            // code is forwarded.
            3 -> sharedStoryDetailViewModel.onPaywallResult(resultCode)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: SubscriberOnlyPaywallBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_subscriber_only_paywall,
            container, false
        )
        // Observed with the view's lifecycle so observation stops with the view, and a null
        // emission is ignored.
        stopPaywallViewModel.actions.observe(viewLifecycleOwner) {
            it?.let { pair ->
                bindPaywallAction(
                    pair.first,
                    pair.second as ViewHandler<PaywallAction>,
                    stopPaywallViewModel
                )
            }
        }
        // Without the argument an empty payload is used, so the view model always receives one.
        stopPaywallViewModel.setNewsInfo(arguments?.getParcelable("key_news_info") ?: NewsAnalyticsPayload())
        binding.viewModel = stopPaywallViewModel
        return binding.root
    }

    companion object Factory {
        fun newInstance(payload: NewsAnalyticsPayload) = SubscriberOnlyPaywallFragment().apply {
            arguments = Bundle().apply {
                putParcelable("key_news_info", payload)
            }
        }
    }
}
