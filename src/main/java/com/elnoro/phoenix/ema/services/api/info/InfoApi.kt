package com.elnoro.phoenix.ema.services.api.info

import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.FacebookShareCountResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/** A section's stories, at the url the config gives the section. */
interface SectionApi {
    @GET
    fun getSection(@Url url: String): Observable<APISectionResponse>
}

/** Photo galleries, on the publications host (https://api.publisher.example/). */
interface PublicationsApi {
    @GET("mobile-api/v1/publications/{id}")
    fun getPhotoGallery(@Path("id") id: String): Observable<APIPhotoGalleryResponse>
}

/** The Facebook Graph API (https://graph.facebook.com/): a story URL's engagement. */
interface FacebookApi {
    @GET("/")
    fun getShareCount(@Query("id") url: String, @Query("fields") fields: String): Observable<FacebookShareCountResponse>
}
