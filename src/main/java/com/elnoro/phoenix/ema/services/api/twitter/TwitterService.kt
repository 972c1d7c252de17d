/*
 * Wraps Twitter Kit's callback authorization in an RxJava Flowable. The stream emits the session's
 * auth token once and completes, or it errors with the TwitterException. The flow opens an
 * external screen, so its result arrives only after the hosting activity forwards onActivityResult
 * to this same instance. The shared authClient links the two calls.
 */
package com.elnoro.phoenix.ema.services.api.twitter

import android.app.Activity
import android.content.Intent
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

/**
 * Twitter sign-in through Twitter Kit's authorize screen. The activity passes its results to onActivityResult.
 */
class TwitterService {

    /**
     * Created on first use and then reused, so the client that started authorize is the one that
     * receives onActivityResult.
     */
    private val authClient by lazy { TwitterAuthClient() }

    /**
     * Flowable.create is cold: nothing starts until subscription, and each new subscriber launches
     * another authorize flow.
     */
    fun authorize(activity: Activity): Flowable<TwitterAuthToken> = Flowable.create({ emitter ->
        authClient.authorize(activity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {
                // Only the token is passed on; the rest of the TwitterSession is dropped.
                emitter.onNext(result.data.authToken)
                emitter.onComplete()
            }

            // Failure ends the stream with Twitter's exception, so subscribers need an error
            // handler.
            override fun failure(exception: TwitterException) = emitter.onError(exception)
        })
    }, BackpressureStrategy.LATEST)

    /**
     * Must receive the activity's results, or the authorize callback never fires and the Flowable
     * never emits.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
            authClient.onActivityResult(requestCode, resultCode, data)
}
