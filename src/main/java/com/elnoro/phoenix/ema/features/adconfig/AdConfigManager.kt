/*
 * View model holding the section, analytics and interstitial ad services; it declares no members
 * beyond its constructor, so it only stores them.
 */
package com.elnoro.phoenix.ema.features.adconfig

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.elnoro.phoenix.ema.services.InterstitialAdsService
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService

class AdConfigManager(
        private val sectionService: SectionService,
        private val omnitureService: OmnitureService,
        private val interstitialAdsService: InterstitialAdsService,
        application: Application
) : AndroidViewModel(application)
