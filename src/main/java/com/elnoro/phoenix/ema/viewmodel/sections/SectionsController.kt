/*
 * Declares a view model that holds the section, e-edition and Omniture services and the
 * application, but defines no members of its own.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import android.app.Application
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.eedition.EEditionService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService

class SectionsController(
    private val sectionService: SectionService,
    private val eEditionService: EEditionService,
    private val omnitureService: OmnitureService,
    application: Application
) : BaseViewModel(application)
