/*
 * Turns touches on a RecyclerView into click and long-press callbacks that carry the touched child
 * and its adapter position. Every intercepted event goes through a GestureDetector: a completed
 * single tap makes it report true, so onInterceptTouchEvent sends a click, while a long press is
 * reported from inside the detector's own callback. Returning false throughout leaves scrolling
 * and child touch handling to the RecyclerView.
 */
package com.elnoro.phoenix.ema.view.adapter

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class RecyclerTouchListener(context: Context, recyclerView: RecyclerView, clickListener: ClickListener) :
    RecyclerView.OnItemTouchListener {
    private val gestureDetector: GestureDetector

    init {
        gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // Returning true here makes onTouchEvent report the tap's up event, which is the
                // only event treated as a click.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                    val child = recyclerView.findChildViewUnder(e.x, e.y)
                    if (child != null) {
                        this@RecyclerTouchListener.clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child))
                    }
                }
            })
    }
    /**
     * Read only when a gesture fires, so a listener assigned later redirects both clicks and long
     * presses.
     */
    var clickListener: ClickListener = clickListener

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child))
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}



    interface ClickListener {
        fun onClick(view: View, position: Int)

        fun onLongClick(view: View, position: Int)
    }
}
