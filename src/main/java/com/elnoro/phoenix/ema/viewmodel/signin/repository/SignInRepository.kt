/*
 * A BaseViewModel subclass that receives an OmnitureService, an MppService and the Application,
 * and declares no members of its own.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.repository

import android.app.Application
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService

class SignInRepository(
    private val omnitureService: OmnitureService,
    private val mppService: MppService,
    application: Application
) : BaseViewModel(application)
