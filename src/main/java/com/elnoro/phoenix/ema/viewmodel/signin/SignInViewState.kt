package com.elnoro.phoenix.ema.viewmodel.signin

sealed class SignInViewState

/**
 * The result SignInActivity returns: Settings (request 1000) and the stop panels read these values.
 */
data class SignInSuccess(
    val userName: String,
    val digitalAccessName: String,
    val digitalAccessExpiration: String
) : SignInViewState()

data class SignInError(val message: String) : SignInViewState()
