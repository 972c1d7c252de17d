/*
 * Body for social sign-in. provider and action are required; the three tokens default to null.
 */
package com.elnoro.phoenix.ema.services.api.signin.model.request

data class SocialSignInRequest(
    val provider: String,
    val action: String,
    val idToken: String? = null,
    val accessToken: String? = null,
    val accessTokenSecret: String? = null
)
