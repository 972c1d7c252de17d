/*
 * Sends social account creation and sign-in requests to the Melville API at a base URL chosen by
 * the caller. createAccount and signIn each build a SocialSignInRequest whose credential fields
 * depend on the provider; the two differ only in the action string. requestToMelville then obtains
 * a Retrofit client for that URL, calls authenticate and returns the response, or an error, as a
 * Flowable.
 */
package com.elnoro.phoenix.ema.repository.signin

import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.extensions.rx.arrow.TryFlowableUtils
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.signin.MelvilleApi
import com.elnoro.phoenix.ema.services.api.signin.model.request.SocialSignInRequest
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class SocialSignInApiRepository : SocialSignInRepository {
    /**
     * The API call is created only when getRetrofit holds a client. Otherwise the failure lambda
     * turns the exception into Flowable.error, so subscribers receive it through onError.
     */
    private fun requestToMelville(request: SocialSignInRequest, socialSignInApiBaseUrl: String): Flowable<SocialResponse> {
        return RetrofitUtils.getRetrofit(socialSignInApiBaseUrl).flatMap { retrofit ->
            TryFlowableUtils.toFlowable(
                retrofit.map { client ->
                    client.create(MelvilleApi::class.java)
                        .authenticate(request)
                        .toFlowable(BackpressureStrategy.MISSING)
                }
            ) { ex ->
                Flowable.error<SocialResponse>(ex)
            }
        }
    }

    override fun createAccount(
        provider: Provider,
        token: String,
        socialSignInApiBaseUrl: String,
        secret: String
    ): Flowable<SocialResponse> {

        // when is an expression over Provider here, so every provider needs a branch. The secret
        // is sent only for Twitter.
        val request = when (provider) {
            // Enum names are lowercased for the request; for example, GOOGLE becomes "google".
            // Google sends the token as an ID token, while Twitter and Facebook send it as an
            // access token.
            Provider.GOOGLE -> SocialSignInRequest(
                provider = Provider.GOOGLE.name.toLowerCase(),
                action = "create_account",
                idToken = token
            )
            Provider.TWITTER -> SocialSignInRequest(
                provider = Provider.TWITTER.name.toLowerCase(),
                action = "create_account",
                accessToken = token,
                accessTokenSecret = secret
            )
            Provider.FACEBOOK -> SocialSignInRequest(
                provider = Provider.FACEBOOK.name.toLowerCase(),
                action = "create_account",
                accessToken = token
            )
        }

        return requestToMelville(request, socialSignInApiBaseUrl)
    }

    override fun signIn(
        provider: Provider,
        token: String,
        socialSignInApiBaseUrl: String,
        secret: String
    ): Flowable<SocialResponse> {

        // This uses the same per-provider mapping as createAccount, differing only in the action
        // "signin".
        val request = when (provider) {
            Provider.GOOGLE -> SocialSignInRequest(
                provider = Provider.GOOGLE.name.toLowerCase(),
                action = "signin",
                idToken = token
            )
            Provider.TWITTER -> SocialSignInRequest(
                provider = Provider.TWITTER.name.toLowerCase(),
                action = "signin",
                accessToken = token,
                accessTokenSecret = secret
            )
            Provider.FACEBOOK -> SocialSignInRequest(
                provider = Provider.FACEBOOK.name.toLowerCase(),
                action = "signin",
                accessToken = token
            )
        }

        return requestToMelville(request, socialSignInApiBaseUrl)
    }
}
