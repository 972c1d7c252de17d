/*
 * ViewPager that survives an IllegalArgumentException thrown by the base touch interception and
 * treats that event as not intercepted, so the event stays with the child view.
 */
package com.elnoro.phoenix.ema.view.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ZoomableViewPager(
    context: Context,
    attrs: AttributeSet
) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (exception: IllegalArgumentException) {
            // swallowed; the event is not intercepted
        }
        return false
    }
}
