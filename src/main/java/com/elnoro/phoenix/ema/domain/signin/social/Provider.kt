/*
 * Social sign-in providers that SocialSignInRepository takes.
 */
package com.elnoro.phoenix.ema.domain.signin.social

enum class Provider {
    GOOGLE,
    TWITTER,
    FACEBOOK
}
