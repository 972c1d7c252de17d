/*
 * Onboarding screen kinds; NONE is the default until the view model picks one.
 */
package com.elnoro.phoenix.ema.viewmodel.onboarding

enum class OnboardingType {
    NONE, NEW_CHANGES, WELCOME, ACCOUNT_HOLD
}
