/*
 * Launch event requesting onboarding, with flags for a load error or an account hold.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

data class StartOnboarding(
        val hasError: Boolean,
        val shouldShowAccountHoldOnboarding: Boolean) : LaunchEvent()
