package com.elnoro.phoenix.ema.g

typealias BaseViewModel = com.elnoro.phoenix.ema.base.BaseViewModel
