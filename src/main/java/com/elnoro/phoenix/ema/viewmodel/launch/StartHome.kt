/*
 * Launch event asking the view to open home, carrying the OmnitureService instance.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

import com.elnoro.phoenix.ema.services.omniture.OmnitureService

data class StartHome(val omnitureService: OmnitureService) : LaunchEvent()
