/*
 * Carries a signed-in user together with the Twitter access token and secret.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

data class TwitterDataBundle (override val user: User, val accessToken: String, val secret: String): AuthBundle(user)
