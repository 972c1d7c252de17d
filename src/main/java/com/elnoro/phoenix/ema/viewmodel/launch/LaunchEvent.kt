/*
 * Sealed launch outcomes: timeout, server config error, finishing the app.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

sealed class LaunchEvent

object Timeout : LaunchEvent()

data class ServerConfigError(val showDialog: Boolean) : LaunchEvent()

object FinishApp : LaunchEvent()
