package com.elnoro.phoenix.ema.services.api.info

import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

/** A section's stories, at the url the config gives the section. */
interface SectionContentApi {
    @GET
    fun getSection(@Url url: String): Observable<APISectionResponse>
}
