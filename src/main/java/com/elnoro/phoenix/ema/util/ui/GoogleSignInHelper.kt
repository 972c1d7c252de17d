package com.elnoro.phoenix.ema.util.ui

import android.app.Application
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class GoogleSignInHelper(private val application: Application, private val subscriptionService: SubscriptionService) {

    // Emits the Google id token of the account signed in before, without showing any UI.
    fun silentSignIn(): Flowable<String> =
            subscriptionService.googleSignInOptions()
                    .flatMap { options ->
                        Flowable.create<String>({ emitter ->
                            GoogleSignIn.getClient(application, options).silentSignIn()
                                    .addOnSuccessListener { account ->
                                        emitter.onNext(account.idToken.orEmpty())
                                        emitter.onComplete()
                                    }
                                    .addOnFailureListener { emitter.onError(it) }
                        }, BackpressureStrategy.LATEST)
                    }
}

/** The sign-in options that ask Google for an id token for the config's Google client id. */
fun SubscriptionService.googleSignInOptions(): Flowable<GoogleSignInOptions> = getSubscriptionConfig()
        .take(1)
        .map { config ->
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(config.flatMap { it.melvilleGoogleClientId }.getOrElse { "" })
                    .build()
        }
