/*
 * Typed view lookups for the story detail layout, written as Activity extension properties.
 */
package kotlinx.android.synthetic.main.activity_story_detail

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.elnoro.phoenix.ema.view.customview.CustomFrameLayout
import com.kansascity.trueblue.R

// What the Kotlin Android Extensions plugin would generate for layout/activity_story_detail.

val Activity.storyDetailActivityToolbar get() = findViewById<View>(R.id.storyDetailActivityToolbar)

/**
 * Every read runs findViewById again and nothing is cached.
 */
val Activity.storyAdhesionAdsContainer get() = findViewById<CustomFrameLayout>(R.id.storyAdhesionAdsContainer)

/**
 * If the layout used another view class for this id, reading it would fail the cast.
 */
val Activity.loading_indicator get() = findViewById<FrameLayout>(R.id.loading_indicator)
