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
            subscriptionService.getSubscriptionConfig()
                    .map { config -> config.flatMap { it.melvilleGoogleClientId }.getOrElse { "" } }
                    .take(1)
                    .flatMap { clientId ->
                        Flowable.create<String>({ emitter ->
                            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestIdToken(clientId)
                                    .build()
                            GoogleSignIn.getClient(application, options).silentSignIn()
                                    .addOnSuccessListener { account ->
                                        emitter.onNext(account.idToken.orEmpty())
                                        emitter.onComplete()
                                    }
                                    .addOnFailureListener { emitter.onError(it) }
                        }, BackpressureStrategy.LATEST)
                    }
}
