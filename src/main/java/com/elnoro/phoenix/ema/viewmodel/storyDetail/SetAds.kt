/*
 * StoryDetailAction passing a nullable PublisherAdView and a nullable Ads configuration, with a
 * required section title.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

data class SetAds(val ads: PublisherAdView?, val adsConfiguration: Ads?, val currentSectionTitle: String) :
    StoryDetailAction()
