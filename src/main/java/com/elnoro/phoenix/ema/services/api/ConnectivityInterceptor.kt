/*
 * Stops every HTTP request before it is sent when the device has no usable connection, throwing
 * NoNetworkConnectionException, which ApiErrorCallAdapterFactory maps again on its way to
 * subscribers.
 */
package com.elnoro.phoenix.ema.services.api

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.exception.api.ApiException
import okhttp3.Interceptor
import okhttp3.Response

class ConnectivityInterceptor : Interceptor {

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager: ConnectivityManager =
            PhoenixApplication.context().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 23 only a Wi-Fi or cellular transport counts, so an active network with
        // neither, such as Ethernet, is treated as offline.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            (networkCapabilities != null &&
                (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)))
        } else {
            // Older versions ask whether the active network is connected; no active network counts
            // as offline.
            @Suppress("DEPRECATION")
            connectivityManager.activeNetworkInfo?.isConnected == true
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isNetworkAvailable()) throw ApiException.NoNetworkConnectionException()
        return chain.proceed(chain.request())
    }
}
