package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.kansascity.trueblue.R

object ActivityResultHelper {
    /** Shows the cookie notice; its answer comes back to the activity's onActivityResult with requestCode. */
    fun showCookieBanner(activity: Activity, requestCode: Int) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.cookie_banner_message)
            .setPositiveButton(R.string.cookie_banner_accept) { _, _ ->
                activity.createPendingResult(requestCode, Intent(), PendingIntent.FLAG_ONE_SHOT)?.send(Activity.RESULT_OK)
            }
            .setCancelable(false)
            .show()
    }
}
