package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.repository.signin.SocialSignInRepository
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import io.reactivex.Flowable

typealias SocialSignInManager = SocialSignInService
typealias ArticleRepository = SocialSignInService

class SocialSignInService(
        private val socialSignInRepository: SocialSignInRepository,
        private val subscriptionService: SubscriptionService,
        private val userService: UserService,
        private val cipherHelper: CipherHelper
) {

    fun authenticate(provider: Provider, token: String, secret: String): Flowable<Option<User>> = Flowable.empty()
}
