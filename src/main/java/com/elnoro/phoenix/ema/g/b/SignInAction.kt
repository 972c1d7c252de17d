package com.elnoro.phoenix.ema.g.b

object SignInAction
