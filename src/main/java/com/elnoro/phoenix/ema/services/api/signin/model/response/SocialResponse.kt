package com.elnoro.phoenix.ema.services.api.signin.model.response

/** The answer of every sign-in (password or social) and of a created account. */
data class SocialResponse(
    val sessionId: String? = null,
    val userId: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val accountReference: String? = null
)
