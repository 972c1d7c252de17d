/*
 * Sealed outcomes of the settings screen: screens to open, finishing or restarting, and the push
 * notification setting. Only two carry data.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

sealed class SettingsState

object OpenCreateAccount : SettingsState()

object OpenMessageCenter : SettingsState()

object FinishActivity : SettingsState()

object OpenManageSubscriptions : SettingsState()

object OpenSystemSettings : SettingsState()

object OpenSignIn : SettingsState()

object OpenSubscribe : SettingsState()

object OpenQualtricsSurvey : SettingsState()

data class PushNotificationsState(val enabled: Boolean) : SettingsState()

data class RestartApp(val isQaEnvironment: Boolean) : SettingsState()
