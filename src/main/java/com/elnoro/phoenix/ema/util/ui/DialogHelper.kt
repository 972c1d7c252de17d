package com.elnoro.phoenix.ema.util.ui

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.kansascity.trueblue.R

object DialogHelper {

    fun createServerConfigErrorDialog(activity: Activity, listener: DialogInterface.OnClickListener): AlertDialog =
        AlertDialog.Builder(activity)
            .setTitle(R.string.server_config_error_title)
            .setMessage(R.string.server_config_error_message)
            .setPositiveButton(R.string.retry, listener)
            .setNegativeButton(R.string.close_app, listener)
            .setCancelable(false)
            .create()
}
