/*
 * Keeps the signed-in user's session and access current while the app is in the foreground. On
 * ON_START it reads the sign-in provider and the subscription config, then polls on an interval.
 * Each tick decrypts the stored user id and session from the "signin" preferences, checks access
 * through MppService and passes the resulting user to userService.updateUser. If the access check
 * fails, a provider-specific handler signs in again and the new session is encrypted back into
 * preferences. ON_STOP clears the subscriptions, so polling runs only between start and stop.
 */
package com.elnoro.phoenix.ema

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.mpp.MppEntitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.exception.auth.AuthException
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.SocialSignInService
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.PreferenceHelper
import com.elnoro.phoenix.ema.util.common.logTag
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * apiScheduler is where the foreground subscription and the Google re-authentication run, and
 * intervalScheduler drives the polling ticks; both have defaults and can be swapped through the
 * constructor.
 */
class AuthAppLifecycleObserver(
        private val context: Context,
        private val cipherHelper: CipherHelper,
        private val googleSignInHelper: GoogleSignInHelper,
        private val subscriptionService: SubscriptionService,
        private val mppService: MppService,
        private val socialSignInService: SocialSignInService,
        private val userService: UserService,
        private val apiScheduler: Scheduler = AppSchedulers.apiScheduler(),
        private val intervalScheduler: Scheduler = AppSchedulers.intervalScheduler()
) : LifecycleObserver {

    /**
     * Holds the polling subscription created at ON_START until ON_STOP clears it.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Each expired-session handler is a lambda, so preferences are read and credentials decrypted
     * only when an access check has failed, not when the observer is built.
     */
    private val mppExpiredSessionIdHandler: () -> Flowable<User> =
            {
                val editor = PreferenceHelper.createEditor(context.getSharedPreferences("signin", Context.MODE_PRIVATE))
                // MPP users are signed in again with their stored encrypted email and password
                val emailFlowable = cipherHelper.decrypt(editor.preferences.getString("user_e", "") as String)
                val passwordFlowable = cipherHelper.decrypt(editor.preferences.getString("user_p", "") as String)
                emailFlowable.zipWith(passwordFlowable, MppCredentialZipper)
                        .flatMap { (email, password) -> mppService.signInWithPassword(email, password) }
            }

    /**
     * Token and secret are decrypted separately, and zipWith pairs their first values; if either
     * decrypt emits nothing, no sign-in happens.
     */
    private val twitterExpiredSessionIdHandler: () -> Flowable<User> =
            {
                val editor = PreferenceHelper.createEditor(context.getSharedPreferences("signin", Context.MODE_PRIVATE))
                val tokenFlowable = cipherHelper.decrypt(editor.preferences.getString("social_token", "") as String)
                val secretFlowable = cipherHelper.decrypt(editor.preferences.getString("social_token_secret", "") as String)
                tokenFlowable.zipWith(secretFlowable, TwitterCredentialZipper)
                        .flatMap { (token, secret) -> authenticateSocialProvider(Provider.TWITTER, token, secret) }
            }

    /**
     * Only a token is stored for this provider, so an empty string is passed as the secret.
     */
    private val facebookExpiredSessionHandler: () -> Flowable<User> =
            {
                val editor = PreferenceHelper.createEditor(context.getSharedPreferences("signin", Context.MODE_PRIVATE))
                cipherHelper.decrypt(editor.preferences.getString("social_token", "") as String)
                        .flatMap { authenticateSocialProvider(Provider.FACEBOOK, it, "") }
            }

    private val googleExpiredSessionIdHandler: () -> Flowable<User> =
            {
                googleSignInHelper.silentSignIn().flatMap {
                    // Authentication is moved onto apiScheduler, whatever thread silentSignIn
                    // emits on.
                    authenticateSocialProvider(Provider.GOOGLE, it, "")
                            .subscribeOn(apiScheduler)
                }
            }

    private object EncryptedUserSessionZipper : BiFunction<String, String, Pair<String, String>> {
        override fun apply(encryptedUserId: String, encryptedSessionId: String): Pair<String, String> {
            return Pair(encryptedUserId, encryptedSessionId)
        }
    }

    /**
     * Turns an absent user from social authentication into an error, which travels down the stream
     * instead of emitting a value.
     */
    private object UserOptionUnwrapper : Function<Option<User>, User> {
        override fun apply(userOption: Option<User>): User {
            return when (userOption) {
                is Some -> userOption.t
                None -> throw IllegalStateException("User shouldn't be none")
            }
        }
    }

    /**
     * Carries the user built from preferences into the access-check success path, so the emitted
     * user is a copy whose access is replaced by the check's result.
     */
    private class UserAccessApplier(private val user: User) : Function<Either<List<Subscription>, List<MppEntitlement>>, Flowable<User>> {
        override fun apply(access: Either<List<Subscription>, List<MppEntitlement>>)
                : Flowable<User> {
            return Flowable.just(user.copy(access = access))
        }
    }

    /**
     * Supplies the flatMap completion branch; it adds nothing, so the stream emits no extra user
     * when the access check completes.
     */
    private object EmptyUserCallable : Callable<Flowable<User>> {
        override fun call() : Flowable<User> {
            return Flowable.empty()
        }
    }

    private object MppCredentialZipper : BiFunction<String, String, Pair<String, String>> {
        override fun apply(email: String, pass: String): Pair<String, String> {
            return Pair(email, pass)
        }
    }

    private object TwitterCredentialZipper : BiFunction<String, String, Pair<String, String>> {
        override fun apply(token: String, secret: String): Pair<String, String> {
            return Pair(token, secret)
        }
    }

    /**
     * Without a config the interval is 60 minutes; a config with sessionIdRefreshIntervalMinutes
     * of 15 gives ticks at 0, 15, 30 minutes.
     */
    private object RefreshIntervalMapper : Function<Option<SubscriptionConfig>, Long> {
        override fun apply(config: Option<SubscriptionConfig>): Long {
            return config.map(SessionIntervalGetter).getOrElse { 60L }
        }
    }

    private object SessionIntervalGetter : (SubscriptionConfig) -> Long {
        override fun invoke(config: SubscriptionConfig): Long {
            return config.sessionIdRefreshIntervalMinutes
        }
    }

    /**
     * Ticks start at once and then repeat every intervalMinutes: with the 60-minute default they come at
     * 0, 60, 120 minutes. onBackpressureLatest drops the ticks that arrive during a refresh and
     * keeps only the newest one.
     */
    private fun pollUser(intervalMinutes: Long, provider: String): Flowable<User> {
        // Refreshes run one at a time
        return Flowable.interval(0L, intervalMinutes, TimeUnit.MINUTES, intervalScheduler)
                .onBackpressureLatest()
                .flatMap({
                    // Each tick re-reads preferences, so a session stored by an earlier re-sign-in
                    // is the one checked at the next tick.
                    selectUserForProvider(provider)
                }, 1)
    }

    /**
     * Builds a user from the stored encrypted id and session, then uses RxJava's three-function
     * flatMap. Success maps the access result onto the user, an error calls the expired-session
     * handler, and completion adds nothing.
     */
    private fun loadUserFromPreferences(expiredSessionHandler: () -> Flowable<User>): Flowable<User> {
        val editor = PreferenceHelper.createEditor(context.getSharedPreferences("signin", Context.MODE_PRIVATE))
        val encryptedUserId = editor.preferences.getString("mpp_user_id", "") as String
        return when {
            // This error ends the interval stream, so it reaches the error consumer in
            // onEnterForeground and polling stops until the next ON_START.
            encryptedUserId.isEmpty() -> Flowable.error(AuthException.NoUserException())
            else -> {
                val firstName = editor.preferences.getString("mpp_first_name", "") as String
                val lastName = editor.preferences.getString("mpp_last_name", "") as String
                // Names are stored unencrypted; only the user id and session need decrypting, and
                // zipWith waits for both before building the user.
                cipherHelper.decrypt(encryptedUserId).zipWith(
                        cipherHelper.decrypt(editor.preferences.getString("mpp_session", "") as String),
                        EncryptedUserSessionZipper)
                        .flatMap { (userId, sessionId) ->
                            val user = User(sessionId, firstName.toOption(), lastName.toOption(), None, userId)
                            // Any error from checkAccess is taken to mean the session expired and
                            // goes to the handler, not to the subscriber.
                            mppService.checkAccess(sessionId, userId)
                                    .flatMap(
                                            UserAccessApplier(user),
                                            Function<Throwable, Flowable<User>> {
                                                // The session expired: sign in again and store the new session
                                                expiredSessionHandler().doOnNext {
                                                    // The newly issued session is encrypted and written
                                                    // under "mpp_session" as a side effect, while the
                                                    // user itself still flows downstream unchanged.
                                                    cipherHelper.encrypt(it.sessionId)
                                                            .subscribe { encryptedSession ->
                                                                editor.put("mpp_session", encryptedSession)
                                                            }
                                                }
                                            }, EmptyUserCallable
                                    )
                        }
            }
        }
    }

    /**
     * Shared by the Twitter, Facebook and Google handlers; an absent user becomes an
     * IllegalStateException in the stream.
     */
    private fun authenticateSocialProvider(provider: Provider, token: String, secret: String): Flowable<User> {
        return socialSignInService.authenticate(provider, token, secret)
                .map(UserOptionUnwrapper)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        // clear disposes the subscriptions but leaves the container usable, so the next ON_START
        // can add a new one.
        disposables.clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        // For the provider value that getSignInProvider yields, a config-driven polling stream is
        // subscribed and kept in disposables.
        userService.getSignInProvider().map { provider ->
            val refreshUser = subscriptionService.getSubscriptionConfig()
                    .map(RefreshIntervalMapper)
                    .flatMap {
                        // The interval is fixed when the config value arrives; a later config
                        // change does not alter an interval that is already running.
                        pollUser(it, provider)
                    }
                    .subscribeOn(apiScheduler)
                    .subscribe({
                        userService.updateUser(it)
                    }, {
                        // Only the message is logged; after an error the subscription has ended
                        // and no more users are published.
                        LogEntriesService.logErrorToConsole(logTag(), "onEnterForeground", it.message.toString())
                    })
            disposables.add(refreshUser)
        }
    }

    /**
     * The "mpp" literal is matched against the provider string, while the social cases use the
     * Provider enum names; any other value yields an empty stream, so that tick updates nothing.
     */
    private fun selectUserForProvider(provider: String): Flowable<User> {
        return when (provider) {
            "mpp" -> loadUserFromPreferences(mppExpiredSessionIdHandler)
            Provider.GOOGLE.name -> loadUserFromPreferences(googleExpiredSessionIdHandler)
            Provider.FACEBOOK.name -> loadUserFromPreferences(facebookExpiredSessionHandler)
            Provider.TWITTER.name -> loadUserFromPreferences(twitterExpiredSessionIdHandler)
            else -> return Flowable.empty<User>()
        }
    }
}
