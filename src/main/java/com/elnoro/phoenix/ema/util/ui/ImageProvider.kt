package com.elnoro.phoenix.ema.util.ui

/**
 * Stand-in image loader: it fetches and decodes nothing, and only reports the load as finished.
 */
object ImageProvider {

    fun loadImage(request: ImageRequest, onLoaded: () -> Unit, onSize: (width: Int, height: Int) -> Unit) {
        onLoaded()
    }

    fun loadBlurredImage(request: ImageRequest) {
    }
}
