package com.elnoro.phoenix.ema.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The lead image: a landscape picture fills the stage, a portrait one is shown whole.
 */
class MainStageAreaAppCompatImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    fun transform(height: Int, width: Int) {
        scaleType = if (height > width) ScaleType.FIT_CENTER else ScaleType.CENTER_CROP
    }
}
