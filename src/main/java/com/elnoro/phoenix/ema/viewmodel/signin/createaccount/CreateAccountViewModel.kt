/*
 * Both sign-up routes end in createAccount. The email form passes the Flowable from
 * mppService.createAccount. The Google route first loads sign-in options and starts the account
 * picker, then onActivityResult turns the returned ID token into a social account. createAccount
 * attaches access through mppService.withAccess, saves the user with userService.updateUser, and
 * posts a SignInSuccess. Failures are posted as a SignInError instead, and that includes blank
 * fields, option loading and the picker itself. Every result leaves through the one viewState
 * event, and the subscriptions are kept in one CompositeDisposable that onCleared clears.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.createaccount

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.exception.auth.AuthException
import com.elnoro.phoenix.ema.services.SocialSignInService
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.SingleLiveEvent
import com.elnoro.phoenix.ema.util.ui.googleSignInOptions
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.handlers.SignInErrorHandler
import com.elnoro.phoenix.ema.view.signin.handlers.SignInSuccessHandler
import com.elnoro.phoenix.ema.viewmodel.signin.SignInError
import com.elnoro.phoenix.ema.viewmodel.signin.SignInSuccess
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState
import com.elnoro.phoenix.ema.viewmodel.signin.backendErrorMessage
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.kansascity.trueblue.R
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

/**
 * A new MPP account from an email and password, or from a Google account. The new user is signed in and stored as
 * a sign-in stores it, and the screen finishes with the sign-in's result.
 */
class CreateAccountViewModel(
    private val omnitureService: OmnitureService,
    private val subscriptionService: SubscriptionService,
    private val sectionService: SectionService,
    private val socialSignInService: SocialSignInService,
    private val userService: UserService,
    private val mppService: MppService,
    application: Application
) : BaseViewModel(application) {

    /**
     * Each value pairs a state with the handler that applies it to the screen.
     */
    private val viewStateEvent = SingleLiveEvent<Pair<SignInViewState, ViewHandler<*>>>()

    /**
     * A read-only view, so only this class can post states.
     */
    val viewState: LiveData<Pair<SignInViewState, ViewHandler<*>>> get() = viewStateEvent

    /**
     * Holds every subscription started here, so onCleared can stop them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Every field is required: an empty one is refused before any request.
     */
    fun onCreateAccountClick(firstName: String, lastName: String, email: String, password: String) {
        // isBlank also refuses whitespace-only input, so a first name of "  " counts as empty.
        if (listOf(firstName, lastName, email, password).any { it.isBlank() }) {
            showError(getString(R.string.create_account_empty_fields))
            // Returning here means an incomplete form is neither tracked nor sent.
            return
        }
        // The attempt is tracked before the request, so it is counted even if the request fails. A
        // success is tracked again as "Success".
        track("MPP")
        // The names and the email are trimmed, but the password is sent exactly as typed, so its
        // spaces stay part of it.
        createAccount(mppService.createAccount(email.trim(), password, firstName.trim(), lastName.trim()))
    }

    /**
     * Opens Google's account picker; its result comes back through onActivityResult.
     */
    fun onGoogleClick(activity: Activity) {
        track(Provider.GOOGLE.name)
        // The options are fetched on the api scheduler and the picker is started on the ui
        // scheduler. An options failure is shown as a backend error message.
        disposables.add(subscriptionService.googleSignInOptions()
            .subscribeOn(AppSchedulers.api()).observeOn(AppSchedulers.ui())
            .subscribe({ options ->
                activity.startActivityForResult(GoogleSignIn.getClient(activity, options).signInIntent, GOOGLE_REQUEST)
            }, { showError(backendErrorMessage(getContext(), it)) }))
    }

    fun onActivityResult(requestCode: Int, data: Intent?) {
        // Results with any other request code are ignored, so the activity can forward every
        // result here.
        if (requestCode != GOOGLE_REQUEST) return
        // A null idToken is sent as an empty string. An empty Option from the service is thrown as
        // NoUserException, so it reaches createAccount's error branch. A picker failure shows a
        // fixed "Google" message, not its cause.
        GoogleSignIn.getSignedInAccountFromIntent(data)
            .addOnSuccessListener { account ->
                createAccount(socialSignInService.createAccount(Provider.GOOGLE, account.idToken.orEmpty(), "")
                    .map { it.getOrElse { throw AuthException.NoUserException() } })
            }
            .addOnFailureListener { showError(getContext().getString(R.string.sign_in_social_failed, "Google")) }
    }

    /**
     * The user passes through withAccess before it is saved, so the stored user and the
     * SignInSuccess both carry the access fields. A missing access name or expiration becomes an
     * empty string.
     */
    private fun createAccount(user: Flowable<User>) {
        disposables.add(user
            .flatMap { mppService.withAccess(it) }
            .doOnNext { userService.updateUser(it) }
            .map { SignInSuccess(it.displayName, it.digitalAccessName.orEmpty(), it.digitalAccessExpiration.orEmpty()) }
            .subscribeOn(AppSchedulers.api()).observeOn(AppSchedulers.ui())
            .subscribe({
                track("Success")
                // Success always uses SignInSuccessHandler.
                viewStateEvent.post(Pair(it, SignInSuccessHandler))
            }, { showError(backendErrorMessage(getContext(), it)) }))
    }

    /**
     * Every error is paired with SignInErrorHandler.
     */
    private fun showError(message: String) = viewStateEvent.post(Pair(SignInError(message), SignInErrorHandler))

    /**
     * The three labels are fixed. Only the action varies: "MPP", "GOOGLE" or "Success".
     */
    private fun track(action: String) = omnitureService.trackEvent("Create Account", "Create Account", "Create Account", action)

    override fun onCleared() {
        // clear disposes pending requests, so no state is posted after the view model is gone.
        disposables.clear()
        super.onCleared()
    }

    companion object {
        /**
         * The request code that onActivityResult accepts.
         */
        private const val GOOGLE_REQUEST = 9002
    }
}
