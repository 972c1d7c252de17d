/*
 * Keeps one interstitial ad and a per-section view count in memory only. loadInterstitial replaces
 * the held ad whenever ads are enabled. showSectionInterstitial counts a view and shows the ad
 * only if it has finished loading.
 */
package com.elnoro.phoenix.ema.services

import android.app.Application
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.ui.AdsUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

/**
 * The story screen's interstitial: loaded for each ads config, shown every `frequency` stories viewed in a section.
 */
class InterstitialAdsService {

    private var interstitialAd: PublisherInterstitialAd? = null

    // Stories viewed per section title.
    private val storiesViewed = mutableMapOf<String, Int>()

    fun showSectionInterstitial(sectionTitle: String, frequency: Int) {
        // Worked case with frequency 3: views 1 and 2 of a section show nothing, and view 3 shows
        // the ad if it has loaded; counting continues to 6. A frequency of 0 makes the modulo
        // throw ArithmeticException.
        val viewed = storiesViewed.getOrElse(sectionTitle) { 0 } + 1
        storiesViewed[sectionTitle] = viewed
        if (viewed % frequency == 0) interstitialAd?.takeIf { it.isLoaded }?.show()
    }

    fun loadInterstitial(ads: Ads?, context: Application, isTablet: Boolean, sectionName: String, listener: AdListener) {
        // A disabled or missing ads config keeps the ad that was loaded before.
        if (ads?.enabled != true) return
        interstitialAd = PublisherInterstitialAd(context).apply {
            adUnitId = (if (isTablet) ads.admob?.tablet else ads.admob?.phone)?.adUnitId.orEmpty()
            adListener = listener
            loadAd(AdsUtils.createAdRequestBuilder(sectionName, "story").build())
        }
    }
}
