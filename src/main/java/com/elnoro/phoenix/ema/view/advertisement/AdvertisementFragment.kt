package com.elnoro.phoenix.ema.view.advertisement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.ui.AdsUtils

/**
 * The advertisement slot below a story's body. It stays empty until an ad is loaded into it, and
 * only when the ads configuration is enabled.
 */
class AdvertisementFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    fun loadAdvertisement(news: News, ads: Ads?, webContentHeight: Int) {
        if (ads?.enabled != true) return
        val adView = AdsUtils.createAdView()(requireContext(), ads, isTablet()) ?: return
        (requireView() as FrameLayout).apply {
            removeAllViews()
            addView(adView)
        }
        adView.loadAd(AdsUtils.newRequestBuilder(news.showsInSection, "story").build())
    }
}
