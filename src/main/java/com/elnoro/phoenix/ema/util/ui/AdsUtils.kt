package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import android.view.View
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView

object AdsUtils {
    fun createAdView(context: Context, tabletAdUnitId: String?, phoneAdUnitId: String?, isTablet: Boolean): PublisherAdView =
        PublisherAdView(context).apply {
            adUnitId = (if (isTablet) tabletAdUnitId else phoneAdUnitId).orEmpty()
            if (isTablet) setAdSizes(AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE) else setAdSizes(AdSize.BANNER, AdSize.MEDIUM_RECTANGLE)
        }

    fun createAdView(): (Context, Ads?, Boolean) -> PublisherAdView? = { context, ads, isTablet ->
        ads?.admob?.let { createAdView(context, it.tablet?.adUnitId, it.phone?.adUnitId, isTablet) }
    }

    fun adViewFactory(): (Context?, Ads, Boolean) -> View? = { context, ads, isTablet ->
        context?.let { createAdView()(it, ads, isTablet) }
    }

    fun createAdRequestBuilder(sectionName: String, pageType: String): PublisherAdRequest.Builder =
        PublisherAdRequest.Builder()
            .addCustomTargeting("section", sectionName)
            .addCustomTargeting("pagetype", pageType)

    fun adRequestBuilder(sectionName: String, pageType: String) = createAdRequestBuilder(sectionName, pageType)

    fun newRequestBuilder(sectionName: String, pageType: String) = createAdRequestBuilder(sectionName, pageType)
}
