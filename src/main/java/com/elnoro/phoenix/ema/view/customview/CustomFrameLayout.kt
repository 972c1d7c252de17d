/*
 * FrameLayout that passes changes to its own visibility to each VisibilityListener in its list,
 * along with the new View visibility constant.
 */
package com.elnoro.phoenix.ema.view.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class CustomFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var listeners: MutableList<VisibilityListener>? = mutableListOf()

    override fun onVisibilityChanged(view: View, visibility: Int) {
        super.onVisibilityChanged(view, visibility)
        // onVisibilityChanged also fires when an ancestor's visibility changes, so this check
        // limits the callbacks to changes on this layout itself.
        if (view == this) {
            listeners?.forEach { it.onVisibilityChanged(visibility) }
        }
    }

    interface VisibilityListener {
        fun onVisibilityChanged(visibility: Int)
    }
}
