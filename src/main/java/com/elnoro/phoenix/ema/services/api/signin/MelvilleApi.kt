package com.elnoro.phoenix.ema.services.api.signin

import com.elnoro.phoenix.ema.services.api.signin.model.request.SocialSignInRequest
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface MelvilleApi {

    @POST("authenticate")
    fun authenticate(@Body request: SocialSignInRequest): Observable<SocialResponse>
}
