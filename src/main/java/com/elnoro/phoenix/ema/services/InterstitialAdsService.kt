// Stand-in for the interstitial-ads service: an ad service, not rebuilt here; it loads and shows no interstitial.
package com.elnoro.phoenix.ema.services

import android.app.Application
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.google.android.gms.ads.AdListener

typealias SectionService3 = InterstitialAdsService

class InterstitialAdsService {

    fun showSectionInterstitial(sectionTitle: String, frequency: Int) {}

    fun showInterstitial(ads: Ads?, context: Application, isTablet: Boolean, sectionName: String, listener: AdListener) {}
}
