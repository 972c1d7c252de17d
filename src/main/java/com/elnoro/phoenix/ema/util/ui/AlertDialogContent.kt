package com.elnoro.phoenix.ema.util.ui

data class AlertDialogContent(
    val title: String,
    val message: String,
    val positiveButtonText: String,
    val cancelable: Boolean,
    val requestCode: Int
)
