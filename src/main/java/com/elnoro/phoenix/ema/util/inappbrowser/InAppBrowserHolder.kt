package com.elnoro.phoenix.ema.util.inappbrowser

import android.content.Context
import android.content.Intent
import android.net.Uri

object InAppBrowserHolder {
    fun open(sectionName: String, context: Context, url: String) = openUrl(url, context)

    fun openUrl(url: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    }
}
