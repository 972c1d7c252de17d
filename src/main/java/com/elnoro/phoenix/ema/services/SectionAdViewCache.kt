/*
 * Keeps one ad view per section and list position so each slot is built and requested only once.
 * loadAd makes sure the section's inner map exists, then for an unseen position creates the view,
 * builds the request, attaches a listener and stores the view before the ad arrives. The listener
 * later writes back into the same map: on load it sets centred layout params with vertical
 * margins, on failure it stores null for the slot, and on open it sends an Apptentive event.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.Correlator
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.ui.AdsUtils

class SectionAdViewCache {

    // Ad views per section name, keyed by position; a failed ad leaves a null entry
    val adViews = HashMap<String, HashMap<Int, PublisherAdView?>>()

    fun loadAd(
        currentSectionName: String,
        position: Int,
        context: Context,
        ads: Ads?,
        tablet: Boolean,
        customTargetingParams: SparseArray<String>? = null,
        correlator: Correlator? = null
    ) {

        // Must run before the check below: for a missing section the safe call yields null, which
        // is not false, so no ad would be created.
        ensureSection(currentSectionName)

        // A position already present, including one set to null after a failed load, is skipped,
        // so that slot is never requested again.
        if (adViews[currentSectionName]?.containsKey(position) == false) {
            val newAdView = AdsUtils.createAdView(
                context,
                ads?.admob?.tablet?.adUnitId,
                ads?.admob?.phone?.adUnitId,
                tablet
            )

            newAdView.correlator = correlator

            var adRequest =
                AdsUtils.createAdRequestBuilder(
                    currentSectionName,
                    "sectfront"
                ).build()

            // When targeting values are given, the request is rebuilt with a pkg key read at
            // position + 1, so position 0 uses the value stored under key 1.
            if (customTargetingParams != null) {
                adRequest = AdsUtils.createAdRequestBuilder(
                    currentSectionName,
                    "sectfront"
                ).addCustomTargeting("pkg", customTargetingParams[position + 1]).build()
            }

            newAdView.adListener = createAdListener(context, newAdView, currentSectionName, position)
            newAdView.loadAd(adRequest)
            adViews[currentSectionName]?.put(position, newAdView)

        }
    }

    private fun createAdListener(context: Context, view: PublisherAdView, currentSectionName: String, position: Int): AdListener {

        return object : AdListener() {

            override fun onAdLoaded() {
                super.onAdLoaded()
                val layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)

                layoutParams.topMargin = context.resources?.getDimension(R.dimen.common_32dp_dimen)?.toInt()
                    ?: 0
                layoutParams.bottomMargin = context.resources?.getDimension(R.dimen.common_32dp_dimen)?.toInt()
                    ?: 0

                view.layoutParams = layoutParams
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // Keeping the key with a null value marks the slot as failed rather than
                // unvisited, which stops loadAd from retrying it.
                adViews[currentSectionName]?.put(position, null)
            }

            override fun onAdOpened() {
                Apptentive.engage(context, "view_ad")
            }
        }
    }

    private fun ensureSection(sectionName: String) {
        adViews[sectionName] ?: run { adViews[sectionName] = HashMap() }
    }
}
