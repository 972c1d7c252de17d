package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.repository.signin.SocialSignInRepository
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import io.reactivex.Flowable

class SocialSignInService(
        private val socialSignInRepository: SocialSignInRepository,
        private val subscriptionService: SubscriptionService,
        private val userService: UserService,
        private val cipherHelper: CipherHelper
) {

    /**
     * Signs in to the MPP account linked to the provider's token (and Twitter's secret) at the config's social
     * sign-in URL. The user is saved with the token and secret that sign them in again; None when the backend
     * gave no session.
     */
    fun authenticate(provider: Provider, token: String, secret: String): Flowable<Option<User>> =
            signedIn(provider, token, secret, socialSignInRepository::signIn)

    /**
     * Creates the MPP account linked to the provider's token; its user is signed in and saved as authenticate saves one.
     */
    fun createAccount(provider: Provider, token: String, secret: String): Flowable<Option<User>> =
            signedIn(provider, token, secret, socialSignInRepository::createAccount)

    private fun signedIn(provider: Provider, token: String, secret: String,
                         request: (Provider, String, String, String) -> Flowable<SocialResponse>): Flowable<Option<User>> =
            subscriptionService.getSocialSignInApiBaseUrl()
                    .flatMap { url -> request(provider, token, url.getOrElse { "" }, secret) }
                    .map { response ->
                        response.sessionId.toOption().flatMap { sessionId ->
                            response.userId.toOption().map { userId ->
                                User(sessionId, response.firstName.toOption(), response.lastName.toOption(),
                                        response.email.toOption(), userId, accountReference = response.accountReference.orEmpty())
                            }
                        }
                    }
                    .doOnNext { user ->
                        user.map {
                            userService.saveSignIn(it, provider.name, mapOf("social_token" to token, "social_token_secret" to secret))
                        }
                    }
}
