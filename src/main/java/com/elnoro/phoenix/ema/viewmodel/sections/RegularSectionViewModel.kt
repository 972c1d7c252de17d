package com.elnoro.phoenix.ema.viewmodel.sections

import android.app.Application
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionAdViewCache
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.omniture.OmnitureService

class RegularSectionViewModel(
    private val newsService: NewsService,
    private val sectionService: SectionService2,
    private val omnitureService: OmnitureService,
    private val sectionAdViewCache: SectionAdViewCache,
    application: Application
) : BaseViewModel(application)
