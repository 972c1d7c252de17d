/*
 * Device-shape queries. Tablet and portrait are read from boolean resources and follow the active
 * resource configuration. Large screen is read from the configuration's size bits. Every Fragment
 * and extension form ends in the Context version.
 */
package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.fragment.app.Fragment
import com.kansascity.trueblue.R

/**
 * The Context extension below compiles to the same static isTablet(Context), so JvmName avoids a
 * JVM signature clash.
 */
@JvmName("isTabletOf")
fun isTablet(context: Context): Boolean = context.resources.getBoolean(R.bool.isTablet)

/**
 * requireContext throws when the fragment is not attached.
 */
@JvmName("isTabletOf")
fun isTablet(fragment: Fragment): Boolean = isTablet(fragment.requireContext())

fun Context.isTablet(): Boolean = isTablet(this)

/**
 * The explicit argument selects the one-parameter top-level function, so this does not call
 * itself.
 */
fun Fragment.isTablet(): Boolean = isTablet(this)

@JvmName("isPortraitOf")
fun isPortrait(context: Context): Boolean = context.resources.getBoolean(R.bool.isPortrait)

@JvmName("isPortraitOf")
fun isPortrait(fragment: Fragment): Boolean = isPortrait(fragment.requireContext())

fun Fragment.isPortrait(): Boolean = isPortrait(this)

/**
 * Landscape is simply not portrait; no separate resource is read.
 */
fun Context.isLandscape(): Boolean = !isPortrait(this)

fun Fragment.isLandscape(): Boolean = !isPortrait(this)

/**
 * The infix and binds tighter than >=, so the size bits are masked before comparing; both LARGE
 * and XLARGE count.
 */
fun Activity.isLargeScreen(): Boolean =
    resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
