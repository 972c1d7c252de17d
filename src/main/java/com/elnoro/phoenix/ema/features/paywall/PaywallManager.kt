/*
 * View model holding the analytics service; it declares no members beyond its constructor.
 */
package com.elnoro.phoenix.ema.features.paywall

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.elnoro.phoenix.ema.services.omniture.OmnitureService

class PaywallManager(application: Application, private val omnitureService: OmnitureService) : AndroidViewModel(application)
