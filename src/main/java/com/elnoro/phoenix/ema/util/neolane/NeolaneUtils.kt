package com.elnoro.phoenix.ema.util.neolane

import android.util.Log

/**
 * Stand-in for the push-campaign tracking: the ids (message id, delivery id) are only logged.
 */
object NeolaneUtils {
    fun trackOpening(ids: Pair<String, String>) {
        Log.d("NeolaneUtils", "Opening tracked: $ids")
    }

    fun trackNotificationOpened(ids: Pair<String, String>) {
        Log.d("NeolaneUtils", "Notification opened: $ids")
    }
}
