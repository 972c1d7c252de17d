/*
 * Home event holding a mutable, nullable Intent, created only through its protected constructor.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import android.content.Intent

data class OpenAdditionalIntent protected constructor(var intent: Intent? = null) : HomeEvent()
