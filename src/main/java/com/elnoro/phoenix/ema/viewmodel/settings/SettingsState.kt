package com.elnoro.phoenix.ema.viewmodel.settings

import com.elnoro.phoenix.ema.view.handler.ViewHandler

sealed class SettingsState

typealias SettingsViewData = SettingsState

typealias SettingsViewDataEvent<T> = Pair<T, ViewHandler<*>>

object OpenCreateAccount : SettingsState()

object OpenMessageCenter : SettingsState()

object FinishActivity : SettingsState()

object OpenManageSubscriptions : SettingsState()

object OpenSystemSettings : SettingsState()

object OpenSignIn : SettingsState()

object OpenSubscribe : SettingsState()

object OpenQualtricsSurvey : SettingsState()

data class PushNotificationsState(val enabled: Boolean) : SettingsState()

data class RestartAppViewModel(val isQaEnvironment: Boolean) : SettingsState()
