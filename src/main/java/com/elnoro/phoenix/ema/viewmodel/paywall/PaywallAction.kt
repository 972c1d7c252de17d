/*
 * Sealed root of paywall actions, so a when over them can be exhaustive.
 */
package com.elnoro.phoenix.ema.viewmodel.paywall

sealed class PaywallAction
