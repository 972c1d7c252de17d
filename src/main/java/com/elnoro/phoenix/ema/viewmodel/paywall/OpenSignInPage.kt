/*
 * Marker action telling the view to open the sign-in page.
 */
package com.elnoro.phoenix.ema.viewmodel.paywall

object OpenSignInPage : PaywallAction()
