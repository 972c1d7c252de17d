package com.elnoro.phoenix.ema.util.ui

import android.widget.ImageView

data class ImageRequest(val url: String, val view: ImageView)
