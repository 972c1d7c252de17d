package com.elnoro.phoenix.ema.viewmodel.signin

sealed class SignInViewState
