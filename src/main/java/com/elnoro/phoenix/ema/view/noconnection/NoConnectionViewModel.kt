/*
 * Watches device connectivity and exposes it as a ConnectionState LiveData, which also carries the
 * close and retry choices from the fragment's buttons. The state is seeded from a one-time check
 * of the active network, then updated by a callback registered in init and unregistered in
 * onCleared. The callback keeps the set of networks that are up, so losing one network does not
 * report a disconnection while another network remains.
 */
package com.elnoro.phoenix.ema.view.noconnection

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.getTag

class NoConnectionViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Declared before state because initialState reads it, and property initializers run in
     * declaration order.
     */
    private val connectivityManager = application
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Seeding means the first observer gets a value before any callback fires.
     */
    private val state = MutableLiveData<ConnectionState>(initialState())
    private var networkLost = true
    /**
     * The networks the callback has reported available and not yet lost.
     */
    private val availableNetworks = mutableSetOf<Network>()
    /**
     * Lazy, so registerCallback creates the instance and onCleared unregisters that same object.
     */
    private val networkCallBack: ConnectivityManager.NetworkCallback by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                availableNetworks.add(network)
                // postValue is used because these callbacks run off the main thread. If several
                // posts arrive before the main thread runs, observers only see the last one.
                state.postValue(NetworkState(true))
            }

            override fun onLost(network: Network) {
                setNetworkLost(true)
                // Still connected while another network, such as cellular after wifi drops, is up.
                availableNetworks.remove(network)
                // Example: with wifi and cellular both in the set, losing wifi leaves one network
                // and posts true. Losing cellular afterwards empties the set and posts false.
                state.postValue(NetworkState(availableNetworks.isNotEmpty()))
                LogEntriesService.logErrorToConsole(getTag(this), "Failed to Get Network.", "Connection Lost")
            }

            override fun onUnavailable() {
                setNetworkLost(false)
                state.postValue(NetworkState(false))
                LogEntriesService.logErrorToConsole(getTag(this), "Failed to Get Network.", "No available connection")
            }
        }
    }

    init {
        registerCallback()
    }

    private fun initialState(): NetworkState {
        // activeNetwork needs API 23. Older devices fall back to the active network's info.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With no active network, getNetworkCapabilities gives null and the elvis yields
            // false. A network with only an ethernet transport also yields false.
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            val connected = capabilities?.let {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            } ?: false
            NetworkState(connected)
        } else {
            @Suppress("DEPRECATION")
            NetworkState(connectivityManager.activeNetworkInfo?.isConnected == true)
        }
    }

    private fun registerCallback() {
        // Registration happens in init, so callbacks can fire before any observer attaches; the
        // LiveData holds the latest value until one does.
        connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder().build(),
                networkCallBack
        )
    }

    override fun onCleared() {
        super.onCleared()
        connectivityManager.unregisterNetworkCallback(networkCallBack)
    }

    fun getState(): LiveData<ConnectionState> {
        return state
    }

    fun onCloseClicked() {
        // setValue must run on the main thread, which is where the click handlers that call this
        // run.
        state.value = CloseState
    }

    fun onRetryClicked() {
        state.value = RetryState
    }

    fun getNetworkLost(): Boolean {
        return networkLost
    }

    fun setNetworkLost(value: Boolean) {
        networkLost = value
    }
}
