/*
 * Android helpers built around finding a Context's Activity by walking its wrapper chain, then
 * finishing it or casting it. They also read launch extras from an Intent, fade a view out and
 * build a story byline. The rest are empty-string defaults and a section slug formatter.
 */
package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.viewmodel.onboarding.LaunchExtras
import com.kansascity.trueblue.R

/**
 * Follows baseContext through nested ContextWrappers until an Activity turns up. It returns null
 * when the chain ends without one, as for an Application, or when a wrapper has no base.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext?.findActivity()
    else -> null
}

/**
 * Null both when no activity is found and when the activity is not a FragmentActivity.
 */
fun Context.findFragmentActivity(): FragmentActivity? = findActivity() as? FragmentActivity

fun Context.finishActivity() {
    // Does nothing when the context leads to no activity.
    findActivity()?.finish()
}

fun closeOnboarding(context: Context) = context.finishActivity()

/**
 * Always returns CORE whatever the context; the property below delegates here.
 */
fun Context.marketType(): MarketType = MarketType.CORE

val Context.marketType: MarketType get() = marketType()

/**
 * dataString is the intent's data URI as text, null when the intent carries none.
 */
fun Intent.launchExtras(): LaunchExtras = LaunchExtras(dataString, extras)

fun View.fadeOut(durationMs: Int) {
    // Animates alpha to 0, then sets GONE so the view stops taking layout space. Alpha stays 0 if
    // the view is later made visible.
    animate().alpha(0f).setDuration(durationMs.toLong()).withEndAction { visibility = View.GONE }.start()
}

/**
 * The byline is built from the story with the two localized joining texts.
 */
fun getNewsByline(context: Context, news: News): String =
    StoryDetailBaseUI.byLineText(news, context.getString(R.string.image_byline), context.getString(R.string.image_byline_and))

fun Activity.getNewsUrl(news: News): String? = news.url

/**
 * Each of these companion helpers returns the empty string.
 */
fun String.Companion.empty(): String = ""

fun String.Companion.getEmptyString(): String = ""

fun String.Companion.defaultDescription(): String = ""

val String.Companion.defaultLabel: String get() = ""

fun String.Companion.getDefaultSectionTitle(): String = ""

/**
 * Null becomes empty, then the text is trimmed and lowercased locale-independently. Whitespace
 * runs become single hyphens, e.g. " High School  Sports " gives "high-school-sports".
 */
fun String?.toSectionString(): String = orEmpty().trim().lowercase().replace(Regex("\\s+"), "-")
