/*
 * Close, retry, or a network report carrying its connected flag.
 */
package com.elnoro.phoenix.ema.view.noconnection

sealed class ConnectionState

object CloseState : ConnectionState()

object RetryState : ConnectionState()

data class NetworkState(val isConnected: Boolean) : ConnectionState()
