package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import com.kansascity.trueblue.R

@JvmName("isTabletOf")
fun isTablet(context: Context): Boolean = context.resources.getBoolean(R.bool.isTablet)

@JvmName("isTabletOf")
fun isTablet(fragment: Fragment): Boolean = isTablet(fragment.requireContext())

fun Context.isTablet(): Boolean = isTablet(this)

fun Fragment.isTablet(): Boolean = isTablet(this)

@JvmName("isPortraitOf")
fun isPortrait(context: Context): Boolean = context.resources.getBoolean(R.bool.isPortrait)

@JvmName("isPortraitOf")
fun isPortrait(fragment: Fragment): Boolean = isPortrait(fragment.requireContext())

fun Fragment.isPortrait(): Boolean = isPortrait(this)

fun Context.isLandscape(): Boolean = !isPortrait(this)

fun Fragment.isLandscape(): Boolean = !isPortrait(this)

fun Activity.isLargeScreen(): Boolean =
    resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

fun deviceType(fragment: Fragment): Boolean = isTablet(fragment)

fun isAdViewLoaded(viewModel: ViewModel): Boolean =
    (viewModel as? AndroidViewModel)?.let { isTablet(it.getApplication<Application>()) } ?: false

fun AndroidViewModel.contentTag(): Boolean = isTablet(getApplication<Application>())
