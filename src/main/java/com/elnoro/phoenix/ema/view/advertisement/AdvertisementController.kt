package com.elnoro.phoenix.ema.view.advertisement

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService

class AdvertisementController(
    application: Application,
    private val newsService: NewsService,
    private val omnitureService: OmnitureService
) : AndroidViewModel(application)
