package com.elnoro.phoenix.ema.core.auth

typealias AuthHelper = com.elnoro.phoenix.ema.auth.helper.AuthHelper
