/*
 * Base view model that gives subclasses string resources and a context, both taken from the
 * Application rather than from an Activity.
 */
package com.elnoro.phoenix.ema.base

import android.app.Application
import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel

open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    fun getString(@StringRes id: Int): String = getApplication<Application>().getString(id)

    fun getContext(): Context = getApplication<Application>()
}
