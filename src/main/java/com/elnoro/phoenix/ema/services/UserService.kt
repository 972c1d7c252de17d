package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor

typealias UserManager = UserService
typealias UserService2 = UserService

class UserService(
        private val context: Context,
        private val cipherHelper: CipherHelper,
        private val subscriptionService: SubscriptionService
) {

    private val user = BehaviorProcessor.createDefault<Option<User>>(None)

    val userFlowable: Flowable<Option<User>> get() = user

    fun getUser(): Flowable<Option<User>> = user.take(1)

    fun getCurrentUser(): Flowable<Option<User>> = getUser()

    fun saveUser(user: User) = this.user.onNext(Some(user))

    fun updateUser(user: User) = saveUser(user)

    fun clearUser() = user.onNext(None)

    fun isSignedIn(): Boolean = user.value is Some

    fun getSignInProvider(): Option<String> = None
}
