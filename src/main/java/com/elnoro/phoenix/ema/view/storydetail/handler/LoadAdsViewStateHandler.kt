/*
 * Attaches the adhesion ad to the story detail container and starts the interstitial load when the
 * SetAds state arrives. perform acts only on an Activity context: it casts the activity and the
 * view model, then hands the state's ads, configuration and section title to showAdhesionAd. The
 * attached ad gets a listener that reports load failure, loading and opening back to that same
 * view model.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.customview.CustomFrameLayout
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SetAds
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailActivityViewModel
import com.kansascity.trueblue.R

object LoadAdsViewStateHandler : ViewHandler<SetAds> {
    override fun <V : BaseViewModel> SetAds.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // Both casts throw if the activity or view model is not the story detail type; a Fragment
        // context skips everything.
        context.mapLeft {
            showAdhesionAd(
                it as StoryDetailActivity,
                viewModel as StoryDetailActivityViewModel,
                ads,
                adsConfiguration,
                currentSectionTitle
            )
        }
    }

    /**
     * Each call builds a new listener bound to the given view model, so nothing is cached between
     * calls.
     */
    private fun getAdhesionAdListener(storyDetailActivityViewModel: StoryDetailActivityViewModel): AdListener {
        return object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                storyDetailActivityViewModel.hideAdsContainer()
            }

            override fun onAdLoaded() {
                storyDetailActivityViewModel.notifyAdhesionAdLoaded()
            }

            override fun onAdOpened() {
                storyDetailActivityViewModel.recordAdOpened()
            }
        }
    }

    private fun showAdhesionAd(activity: StoryDetailActivity, viewModel: StoryDetailActivityViewModel, adhesionAd: PublisherAdView?, adsConfiguration: Ads?, currentSectionTitle: String?) {
        // A null ad skips the listener and the attach, but the interstitial load below still runs.
        adhesionAd?.let {
            it.adListener = getAdhesionAdListener(viewModel)
            val container = activity.findViewById<CustomFrameLayout>(R.id.storyAdhesionAdsContainer)
            // addView throws IllegalStateException if this ad view already has a parent, so the
            // same view must not be attached twice.
            container.addView(adhesionAd)
        }
        viewModel.loadInterstitialAd(adsConfiguration, currentSectionTitle)
    }
}
