package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.util.common.PreferenceHelper
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor

/**
 * The signed-in user, kept in the "signin" preferences that AuthAppLifecycleObserver reads: id and session
 * encrypted, names, the account reference and the subscription in plain text, the provider ("mpp" or a Provider name) and its credentials encrypted.
 */
class UserService(
        private val context: Context,
        private val cipherHelper: CipherHelper,
        private val subscriptionService: SubscriptionService
) {

    private val editor = PreferenceHelper.preferences(context, "signin")

    private val user = BehaviorProcessor.createDefault<Option<User>>(storedUser())

    val userFlowable: Flowable<Option<User>> get() = user

    fun getUser(): Flowable<Option<User>> = user.take(1)

    fun getCurrentUser(): Flowable<Option<User>> = getUser()

    fun saveUser(user: User) {
        editor.put("mpp_user_id", encrypt(user.userId))
        editor.put("mpp_session", encrypt(user.sessionId))
        editor.put("mpp_first_name", user.firstName.getOrElse { "" })
        editor.put("mpp_last_name", user.lastName.getOrElse { "" })
        editor.put("mpp_account_reference", user.accountReference)
        editor.put("mpp_subscription_id", user.subscriptionId.getOrElse { "" })
        editor.put("mpp_subscription_end_date", user.subscriptionEndDate.getOrElse { "" })
        editor.put("mpp_subscription_name", user.subscriptionName)
        editor.put("mpp_subscriptions_id", user.subscriptionsId)
        this.user.onNext(Some(user))
    }

    /**
     * Saves a user who just signed in with the provider, and the credentials (preference key to value) that sign
     * them in again when the session expires.
     */
    fun saveSignIn(user: User, provider: String, credentials: Map<String, String>) {
        credentials.forEach { (key, value) -> editor.put(key, encrypt(value)) }
        editor.put("provider", provider)
        saveUser(user)
    }

    // The session refresh reads no account reference and no subscription; the stored ones stay.
    fun updateUser(user: User) = saveUser(user.copy(accountReference = user.accountReference.ifEmpty { storedAccountReference() })
            .let { if (it.subscriptionId is Some) it else withStoredSubscription(it) })

    private fun withStoredSubscription(user: User) = user.copy(subscriptionId = stored("mpp_subscription_id"),
            subscriptionEndDate = stored("mpp_subscription_end_date"), subscriptionName = stored("mpp_subscription_name").getOrElse { "" },
            subscriptionsId = stored("mpp_subscriptions_id").getOrElse { "" })

    private fun stored(key: String): Option<String> = editor.preferences.getString(key, "").toOption().filter { it.isNotEmpty() }

    private fun storedAccountReference() = editor.preferences.getString("mpp_account_reference", "") as String

    fun clearUser() = user.onNext(None)

    fun isSignedIn(): Boolean = user.value is Some

    fun getSignInProvider(): Option<String> = editor.preferences.getString("provider", null).toOption()

    private fun encrypt(value: String) = cipherHelper.encrypt(value).blockingFirst()

    private fun storedUser(): Option<User> {
        val userId = editor.preferences.getString("mpp_user_id", "") as String
        if (userId.isEmpty()) return None
        return Some(withStoredSubscription(User(cipherHelper.decrypt(editor.preferences.getString("mpp_session", "") as String).blockingFirst(),
                stored("mpp_first_name"), stored("mpp_last_name"), None, cipherHelper.decrypt(userId).blockingFirst(),
                accountReference = storedAccountReference())))
    }
}
