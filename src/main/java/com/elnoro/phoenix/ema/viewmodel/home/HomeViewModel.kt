package com.elnoro.phoenix.ema.viewmodel.home

import android.app.Application
import androidx.lifecycle.LiveData
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.eedition.EEditionService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.SingleLiveEvent

class HomeViewModel(
    private val sectionService: SectionService2,
    private val newsService: NewsService,
    private val omnitureService: OmnitureService,
    private val eEditionService: EEditionService,
    application: Application
) : BaseViewModel(application) {

    private val homeEvents = SingleLiveEvent<HomeEvent>()

    val events: LiveData<HomeEvent> get() = homeEvents

    fun loadSections() {
        homeEvents.post(CreateView(PhoenixApplication.sections.values.toList(), 0, "", false))
    }
}
