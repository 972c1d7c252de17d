/*
 * Social account creation and sign-in. Both take the provider's token, the API base URL and a
 * secret on each call, and both emit the server's response.
 */
package com.elnoro.phoenix.ema.repository.signin

import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import io.reactivex.Flowable

interface SocialSignInRepository {
    fun createAccount(provider: Provider, token: String, socialSignInApiBaseUrl: String, secret: String): Flowable<SocialResponse>

    fun signIn(provider: Provider, token: String, socialSignInApiBaseUrl: String, secret: String): Flowable<SocialResponse>
}
