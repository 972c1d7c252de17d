/*
 * Loads the ad config once when created, caches it with the latest section name, and publishes a
 * show or hide state through stateLiveData. updateSection publishes again from the cached config,
 * so the state follows section changes without another load. Before the config arrives, it only
 * stores the name. The subscription is disposed in onCleared.
 */
package com.elnoro.phoenix.ema.view.adhesionads

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.util.common.logTag

import io.reactivex.disposables.CompositeDisposable

import org.koin.core.KoinComponent

class AdhesionAdsViewModel(application: Application, private val sectionService: SectionService) : AndroidViewModel(application), KoinComponent {

    val stateLiveData = MutableLiveData<AdhesionAdState>()

    private var ads: Ads? = null
    private var sectionName: String? = null
    private val disposables = CompositeDisposable()

    init {
        loadAds()
    }

    override fun onCleared() {
        super.onCleared()
        // Stops a pending load from reaching onAdsLoaded after the view model is gone.
        disposables.dispose()
    }

    fun loadAds() {
        disposables.add(sectionService.getAds()
            // The config is read from the database or the network, neither of which the main thread may do.
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .subscribe({ data -> onAdsLoaded(data) }, {
                // A failed load is only logged. No state is published, and later section changes
                // publish nothing.
                LogEntriesService.logError(logTag(this),
                    "Failed to Get Network.",
                    "Error loading Adhesion or Interstitial Ad: $it")
            })
        )
    }

    fun onAdsLoaded(data: Ads?) {
        data?.let {
            ads = it
            // Any value other than true publishes a hide state.
            when (it.enabled) {
                // sectionName is still null if no section has been reported yet.
                true -> stateLiveData.value = ShowAdhesionAd(it, sectionName)
                else -> stateLiveData.value = HideAdhesionAd
            }
        } ?: LogEntriesService.logError(logTag(this),
            "Failed to Get Network.",
            "Error loading Ad: Data Came Back Null")
    }

    fun updateSection(sectionName: String) {
        this.sectionName = sectionName
        ads?.let { onAdsLoaded(it) }
    }

}
