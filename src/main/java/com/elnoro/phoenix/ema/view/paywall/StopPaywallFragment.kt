/*
 * Hosts the stop paywall screen. newInstance packs a news analytics payload into the arguments,
 * and onCreateView inflates the layout, passes the payload to the paywall view model and routes
 * each action it emits to its view handler. Activity results for two request codes go to a
 * story-detail view model shared with the host activity.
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
import com.elnoro.phoenix.ema.databinding.StopPaywallBinding
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.util.common.performViewHandler
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.paywall.PaywallAction
import com.elnoro.phoenix.ema.viewmodel.paywall.StopPaywallViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class StopPaywallFragment : Fragment() {

    companion object {
        /**
         * The payload is stored under key_news_info, the same key that onCreateView reads back.
         */
        fun newInstance(newsAnalyticsPayload: NewsAnalyticsPayload): StopPaywallFragment {

            val fragment = StopPaywallFragment()
            val arguments = Bundle()
            arguments.putParcelable("key_news_info", newsAnalyticsPayload)
            fragment.arguments = arguments

            return fragment
        }
    }

    /**
     * Koin builds this fragment-scoped view model with the default paywall variant as its
     * constructor parameter.
     */
    private val stopPaywallViewModel: StopPaywallViewModel by viewModel {
        parametersOf(StopPaywallViewModel.PaywallVariant.DefaultVariant)
    }
    private val sharedStoryDetailViewModel: SharedStoryDetailViewModel by sharedViewModel()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Codes 1 and 3 go to the shared view model; any other code falls through to the default
        // Fragment handling.
        when (requestCode) {

            1 -> {

                sharedStoryDetailViewModel.handleActivityResult(resultCode, data)
            }
            3 -> sharedStoryDetailViewModel.onPaywallResult(resultCode)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val binding = DataBindingUtil.inflate<StopPaywallBinding>(
            inflater, R.layout.fragment_stop_paywall, container, false
        )

        // Observing with viewLifecycleOwner ends the subscription when the view is destroyed. Each
        // emitted pair carries the action first and its handler second.
        stopPaywallViewModel.getActions().observe(viewLifecycleOwner, { pair ->
            if (pair != null) {
                performViewHandler(
                    this@StopPaywallFragment,
                    pair.first,
                    pair.second as ViewHandler<PaywallAction>,
                    stopPaywallViewModel
                )
            }
        })

        // When there are no arguments or no payload was set, an empty NewsAnalyticsPayload is used
        // instead.
        stopPaywallViewModel.setNewsInfo(
            arguments?.getParcelable("key_news_info")
                    ?: NewsAnalyticsPayload()
        )

        binding.setViewModel(stopPaywallViewModel)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
