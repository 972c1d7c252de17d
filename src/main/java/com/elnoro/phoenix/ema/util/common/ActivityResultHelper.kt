package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import com.kansascity.trueblue.R

object ActivityResultHelper {
    /** Shows the cookie banner over the activity; its answer comes back to onActivityResult with requestCode. */
    fun showCookieBanner(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, CookieBannerActivity::class.java), requestCode)
    }
}

/** The cookie banner: a notice over the screen that asked for it, answering RESULT_OK once accepted. */
class CookieBannerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
            .setMessage(R.string.cookie_banner_message)
            .setPositiveButton(R.string.cookie_banner_accept) { _, _ -> setResult(RESULT_OK); finish() }
            .setCancelable(false)
            .show()
    }
}
