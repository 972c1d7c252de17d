/*
 * Retrofit interface for the account API, each call returning an RxJava Observable. Sign-in and
 * account creation return a SocialResponse carrying sessionId and userId. Most later calls pass
 * those back as query parameters. meter instead carries its identity inside the request body. The
 * paths have no leading slash, so Retrofit appends them to the base URL's path, and that base URL
 * must end in a slash.
 */
package com.elnoro.phoenix.ema.services.api.signin

import com.elnoro.phoenix.ema.services.api.signin.model.request.CreateAccountRequest
import com.elnoro.phoenix.ema.services.api.signin.model.request.MeterRequest
import com.elnoro.phoenix.ema.services.api.signin.model.request.PurchaseRequest
import com.elnoro.phoenix.ema.services.api.signin.model.request.SignInRequest
import com.elnoro.phoenix.ema.services.api.signin.model.request.SocialSignInRequest
import com.elnoro.phoenix.ema.services.api.signin.model.response.AccessResponse
import com.elnoro.phoenix.ema.services.api.signin.model.response.DigitalAccessResponse
import com.elnoro.phoenix.ema.services.api.signin.model.response.MeterResponse
import com.elnoro.phoenix.ema.services.api.signin.model.response.MppSubscriptionsResponse
import com.elnoro.phoenix.ema.services.api.signin.model.response.PurchaseSyncResponse
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The MPP (Melville) account API, at the config's melvilleApiBaseUrl. A session that is unknown or has expired
 * fails with HTTP 401.
 */
interface MelvilleApi {

    /**
     * The provider, action and optional tokens go as the JSON body; the reply has the same shape
     * as password sign-in.
     */
    @POST("authenticate")
    fun authenticate(@Body request: SocialSignInRequest): Observable<SocialResponse>

    @POST("signin")
    fun signIn(@Body request: SignInRequest): Observable<SocialResponse>

    /**
     * Creating an account also answers with a SocialResponse, so the new session can be used
     * without a separate sign-in.
     */
    @POST("accounts")
    fun createAccount(@Body request: CreateAccountRequest): Observable<SocialResponse>

    /**
     * Both identifiers come from an earlier sign-in response.
     */
    @GET("access")
    fun checkAccess(@Query("sessionId") sessionId: String, @Query("userId") userId: String): Observable<AccessResponse>

    @GET("status")
    fun status(@Query("sessionId") sessionId: String): Observable<MppSubscriptionsResponse>

    /**
     * The id goes in as a path segment; without encoded = true, Retrofit URL-encodes it.
     */
    @GET("subscriptions/{subscriptionsId}")
    fun subscriptions(@Path("subscriptionsId") subscriptionsId: String, @Query("sessionId") sessionId: String): Observable<MppSubscriptionsResponse>

    /**
     * All three identifiers are required query parameters; none has a default.
     */
    @GET("digitalaccess")
    fun digitalAccess(
        @Query("sessionId") sessionId: String,
        @Query("userId") userId: String,
        @Query("accountReference") accountReference: String
    ): Observable<DigitalAccessResponse>

    /**
     * The session travels as a query parameter and the purchase details in the body; the reply
     * carries a sessionToken.
     */
    @POST("purchases")
    fun syncPurchase(@Query("sessionId") sessionId: String, @Body request: PurchaseRequest): Observable<PurchaseSyncResponse>

    /**
     * Takes no sessionId parameter: the signed-in session or the reader id is carried inside
     * MeterRequest.
     */
    @POST("meter")
    fun meter(@Body request: MeterRequest): Observable<MeterResponse>
}
