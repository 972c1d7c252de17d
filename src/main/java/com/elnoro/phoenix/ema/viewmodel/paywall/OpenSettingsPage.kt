/*
 * Marker action telling the view to open the settings page.
 */
package com.elnoro.phoenix.ema.viewmodel.paywall

object OpenSettingsPage : PaywallAction()
