package com.elnoro.phoenix.ema.f.a

typealias AuthHelper = com.elnoro.phoenix.ema.auth.helper.AuthHelper
