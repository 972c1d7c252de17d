/*
 * Retrofit endpoints that fetch the server configuration as an RxJava Observable, either from a
 * caller-given relative path or from a version/clientId path.
 */
package com.elnoro.phoenix.ema.services.api.config

import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface ServerConfigApi {

    /**
     * encoded = true inserts the value unescaped, so slashes in appReader stay path separators.
     */
    @GET("{appReader}")
    fun getAppReaderServerConfig(@Path("appReader", encoded = true) appReader: String): Observable<ServerConfigResponse>

    @GET("{version}/{clientId}")
    fun getServerConfig(@Path("version") version: String, @Path("clientId") clientId: String): Observable<ServerConfigResponse>
}
