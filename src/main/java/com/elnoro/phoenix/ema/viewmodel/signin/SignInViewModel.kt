/*
 * Runs the sign-in screen. Password sign-in and Google, Facebook and Twitter sign-in each become a
 * Flowable of User, which signIn completes. signIn reads the account's access through MppService,
 * saves the user and posts a success state with its handler. Each failure posts an error state
 * with SignInErrorHandler, its text chosen by backendErrorMessage. Social flows that leave the app
 * return through onActivityResult, which the hosting screen must forward. All subscriptions share
 * one CompositeDisposable that is cleared with the view model.
 */
package com.elnoro.phoenix.ema.viewmodel.signin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.exception.GenericException
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.exception.auth.AuthException
import com.elnoro.phoenix.ema.services.SocialSignInService
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.services.api.twitter.TwitterService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.SingleLiveEvent
import com.elnoro.phoenix.ema.util.json.JsonUtil
import com.elnoro.phoenix.ema.util.ui.googleSignInOptions
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.handlers.SignInErrorHandler
import com.elnoro.phoenix.ema.view.signin.handlers.SignInSuccessHandler
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.kansascity.trueblue.R
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException

class SignInViewModel(
    private val omnitureService: OmnitureService,
    private val userService: UserService,
    private val socialSignInService: SocialSignInService,
    private val subscriptionService: SubscriptionService,
    private val mppService: MppService,
    private val twitterService: TwitterService,
    application: Application
) : BaseViewModel(application) {

    /**
     * Each post pairs a state with the handler that renders it, so the two always travel together.
     */
    private val viewStateEvent = SingleLiveEvent<Pair<SignInViewState, ViewHandler<*>>>()

    val viewState: LiveData<Pair<SignInViewState, ViewHandler<*>>> get() = viewStateEvent

    private val disposables = CompositeDisposable()
    /**
     * One callback manager for the view model's whole life. Facebook results reach the callback
     * only through the forwarding in onActivityResult.
     */
    private val facebookCallbackManager = CallbackManager.Factory.create()

    /** Set by SignInFragment: the create-account stop panel opened this screen. */
    var fromCaspScreen = false

    fun onBackPressed() = track("Back")

    /**
     * Both fields are required: an empty one is refused before any request.
     */
    fun onSignInClick(email: String, password: String) {
        // The email is checked with isBlank and later trimmed, but the password is checked with
        // isEmpty and sent exactly as typed.
        if (email.isBlank() || password.isEmpty()) {
            showError(getString(R.string.sign_in_empty_fields))
            return
        }
        // The attempt is tracked before the request, whatever its outcome.
        track("MPP")
        signIn(mppService.signInWithPassword(email.trim(), password))
    }

    /**
     * Opens the provider's sign-in screen from the activity; its result comes back through onActivityResult.
     */
    fun onSocialSignInClick(activity: Activity, provider: Provider) {
        track(provider.name)
        when (provider) {
            // Google first needs its sign-in options. The sign-in intent then starts on the ui
            // scheduler under GOOGLE_SIGN_IN_REQUEST, and a failed fetch shows the backend error.
            Provider.GOOGLE -> disposables.add(subscriptionService.googleSignInOptions()
                    .subscribeOn(AppSchedulers.api()).observeOn(AppSchedulers.ui())
                    .subscribe({ options ->
                        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).signInIntent, GOOGLE_SIGN_IN_REQUEST)
                    }, { showError(errorMessage(it)) }))
            Provider.FACEBOOK -> {
                // The callback is registered before the login starts, so the forwarded result has
                // a receiver. Cancel and error both show the same social failure message.
                LoginManager.getInstance().registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
                    // Facebook and Google pass an empty secret; only Twitter supplies one.
                    override fun onSuccess(result: LoginResult) =
                            signIn(authenticate(Provider.FACEBOOK, result.accessToken.token, ""))

                    override fun onCancel() = showSocialError(Provider.FACEBOOK)

                    override fun onError(error: FacebookException) = showSocialError(Provider.FACEBOOK)
                })
                // Asks only for public profile and email read permissions. The result comes back
                // through onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
            }
            // The authorize screen starts from the main thread; the backend is called off it.
            Provider.TWITTER -> signIn(twitterService.authorize(activity)
                    .subscribeOn(AppSchedulers.ui()).observeOn(AppSchedulers.api())
                    .flatMap { authenticate(Provider.TWITTER, it.token, it.secret) })
        }
    }

    /**
     * Google is matched by request code here, while Facebook and Twitter receive every result,
     * whatever its code.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GOOGLE_SIGN_IN_REQUEST) {
            // A missing ID token is sent as an empty string rather than stopping the sign-in.
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener { signIn(authenticate(Provider.GOOGLE, it.idToken.orEmpty(), "")) }
                    .addOnFailureListener { showSocialError(Provider.GOOGLE) }
        }
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
        twitterService.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An empty result becomes AuthException.NoUserException, which fails the stream and reaches
     * signIn's error handler.
     */
    private fun authenticate(provider: Provider, token: String, secret: String): Flowable<User> =
            socialSignInService.authenticate(provider, token, secret)
                    .map { it.getOrElse { throw AuthException.NoUserException() } }

    /**
     * The service that signed in saved the user; with the account's access read, the screen finishes with the
     * user's name and digital access.
     */
    private fun signIn(user: Flowable<User>) {
        // Order: read access, save the user, then build the success state. A failure at any step
        // skips the rest and shows an error. A missing access name or expiration becomes an empty
        // string.
        disposables.add(user
                .flatMap { mppService.withAccess(it) }
                .doOnNext { userService.updateUser(it) }
                .map { SignInSuccess(it.displayName, it.digitalAccessName.orEmpty(), it.digitalAccessExpiration.orEmpty()) }
                .subscribeOn(AppSchedulers.api()).observeOn(AppSchedulers.ui())
                .subscribe({
                    // Success is tracked only after the user has been saved.
                    track("Success")
                    viewStateEvent.post(Pair(it, SignInSuccessHandler))
                }, { showError(errorMessage(it)) }))
    }

    private fun errorMessage(error: Throwable): String = backendErrorMessage(getContext(), error)

    /**
     * Example: GOOGLE becomes "Google" in the message.
     */
    private fun showSocialError(provider: Provider) =
            showError(getContext().getString(R.string.sign_in_social_failed, provider.name.toLowerCase().capitalize()))

    private fun showError(message: String) = viewStateEvent.post(Pair(SignInError(message), SignInErrorHandler))

    /**
     * When fromCaspScreen is set, only the second argument changes, so every action, Back
     * included, is tracked under the create account panel name.
     */
    private fun track(action: String) =
            omnitureService.trackEvent("Sign In", if (fromCaspScreen) "Sign In: Create Account Panel" else "Sign In", "Sign In", action)

    override fun onCleared() {
        // Cancels any running sign-in before the base class clears, so none posts afterwards.
        disposables.clear()
        super.onCleared()
    }

    companion object {
        /**
         * onActivityResult matches on this code, so it must not clash with other request codes of
         * the hosting activity.
         */
        const val GOOGLE_SIGN_IN_REQUEST = 9001
    }
}

/**
 * The backend's error code (for example invalid_credentials) names the string shown; other errors show their
 * own message id, unknown names the generic message.
 */
internal fun backendErrorMessage(context: Context, error: Throwable): String {
    // Reads the JSON error body only for an ApiException.HttpException wrapping a Retrofit
    // HttpException, and keeps its "error" field only when that field is a string.
    val backendError = ((error as? ApiException.HttpException)?.cause as? HttpException)?.response()?.errorBody()?.string()
            ?.let { JsonUtil.moshiProvider().adapter(Map::class.java).fromJson(it)?.get("error") as? String }
    // Fallback order: the backend code, then the exception's messageId, then
    // generic_error_message.
    val name = backendError ?: (error as? GenericException)?.messageId ?: "generic_error_message"
    // getIdentifier returns 0 when no string has that name, for example an unknown backend code,
    // and then the generic message is shown.
    val id = context.resources.getIdentifier(name, "string", context.packageName)
    return context.getString(if (id != 0) id else R.string.generic_error_message)
}
