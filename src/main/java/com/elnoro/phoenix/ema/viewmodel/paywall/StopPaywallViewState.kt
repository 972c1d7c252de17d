package com.elnoro.phoenix.ema.viewmodel.paywall

typealias StopPaywallViewState = PaywallAction
