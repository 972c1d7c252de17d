package com.elnoro.phoenix.ema.util.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Loads images over OkHttp off the main thread and sets them on the request's view on the main
 * thread. A failed load leaves the view as it was.
 */
object ImageProvider {

    private val client by lazy { OkHttpClient() }
    private val mainThread = Handler(Looper.getMainLooper())

    fun loadImage(request: ImageRequest, onLoaded: () -> Unit, onSize: (width: Int, height: Int) -> Unit) {
        fetch(request.url) { bitmap ->
            request.view.setImageBitmap(bitmap)
            onSize(bitmap.width, bitmap.height)
            onLoaded()
        }
    }

    /**
     * The copy is shrunk to a sixteenth; the view scales it back up with filtering, which blurs it.
     */
    fun loadBlurredImage(request: ImageRequest) {
        fetch(request.url) { bitmap ->
            request.view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, (bitmap.width / 16).coerceAtLeast(1), (bitmap.height / 16).coerceAtLeast(1), true))
        }
    }

    private fun fetch(url: String, onBitmap: (Bitmap) -> Unit) {
        val httpUrl = HttpUrl.parse(url) ?: return
        client.newCall(Request.Builder().url(httpUrl).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogEntriesService.logErrorToConsole("ImageProvider", "Failed to load image $url", e)
            }

            override fun onResponse(call: Call, response: Response) {
                val bitmap = response.use { if (it.isSuccessful) it.body()?.byteStream()?.let(BitmapFactory::decodeStream) else null }
                bitmap?.let { mainThread.post { onBitmap(it) } }
            }
        })
    }
}
