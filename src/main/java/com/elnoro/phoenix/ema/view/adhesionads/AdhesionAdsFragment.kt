/*
 * Shows one banner ad in the fragment's root LinearLayout, driven by states from
 * AdhesionAdsViewModel. On a show state the ad view is created once, moved into the current layout
 * and asked for an ad for the section. On a hide state the layout is emptied. The host reports
 * section changes through onSectionChanged, which go through the view model and come back as a new
 * state. The ad view outlives the fragment's views and is paused, resumed and destroyed with the
 * fragment.
 */
package com.elnoro.phoenix.ema.view.adhesionads

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.common.logError
import com.elnoro.phoenix.ema.util.common.logTag
import com.elnoro.phoenix.ema.util.ui.AdsUtils

import kotlinx.android.synthetic.main.adhesion_ads_fragment.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class AdhesionAdsFragment : Fragment() {

    interface AdsState

    /**
     * Kept across view recreations and released only in onDestroy.
     */
    private var adView: PublisherAdView? = null

    private val viewModel: AdhesionAdsViewModel by viewModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tied to the view, so a recreated view adds one observer in place of the old one.
        viewModel.stateLiveData.observe(viewLifecycleOwner, Observer { renderState(it) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.adhesion_ads_fragment, container, false)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? AdhesionAdsFragment.AdsState)
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun renderState(state: AdhesionAdState?) {
        when (state) {
            is ShowAdhesionAd -> showAd(state)
            is HideAdhesionAd -> clearAdView()
            // A null state is logged and leaves the layout as it is.
            null -> logError(logTag(this), "data should not be null")
        }
    }

    private fun clearAdView() {
        // Only reached from the observer tied to viewLifecycleOwner, so view is present, and its
        // root is expected to be a LinearLayout.
        val container = view as LinearLayout
        container.removeAllViews()
    }

    private fun loadAd(sectionName: String) {
        adView?.loadAd(AdsUtils.adRequestBuilder(sectionName, "sectfront").build())
        // The slide-up plays once per time the flag is set, because it is cleared right after.
        if (PhoenixApplication.isReady) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_up)
            homeAdhesionAdsContainer?.startAnimation(animation)
            PhoenixApplication.isReady = false
        }
    }


    private fun showAd(state: ShowAdhesionAd) {
        if(adView == null){
            // Created on the first show only. A factory result that is not a PublisherAdView fails
            // this cast.
            adView = AdsUtils.adViewFactory().invoke(context, state.ads, isTablet(this)) as PublisherAdView?
            adView?.adListener = adOpenedListener
        }
        val container = view as LinearLayout
        // The ad view is detached from whichever layout holds it, this one or one from an earlier
        // view of this fragment, since addView throws if the child already has a parent.
        container.removeAllViews()
        (adView?.parent as? ViewGroup)?.removeView(adView)
        container.addView(adView)
        // Before any section name is known, the view is placed but no ad is requested.
        state.sectionName?.let { loadAd(it) }
    }

    /**
     * Each time an ad is opened, a "view_ad" event is sent to Apptentive.
     */
    private val adOpenedListener = object : AdListener() {
        override fun onAdOpened() {
            Apptentive.engage(context, "view_ad")
        }
    }

    companion object

    /**
     * The new state reaches this fragment only through the observer. LiveData then delivers the
     * latest value once a view observes.
     */
    fun onSectionChanged(currentSectionName: String) {
         viewModel.updateSection(currentSectionName)
    }

}
