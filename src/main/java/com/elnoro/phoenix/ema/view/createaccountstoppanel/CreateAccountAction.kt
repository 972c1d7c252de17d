package com.elnoro.phoenix.ema.view.createaccountstoppanel

object CreateAccountAction
