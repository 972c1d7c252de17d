/*
 * Fetches the server configuration over Retrofit. AndroidCommons.isAutomation() picks both the
 * base URL and the endpoint call. getServerConfig builds a client with
 * RetrofitUtils.certificateRetrofitClient, creates the ServerConfigApi service and returns the
 * call as a Flowable. fetchServerConfig only delegates to getServerConfig.
 */
package com.elnoro.phoenix.ema.repository.config

import android.content.Context
import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.exception.LoadContentException
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.config.ServerConfigApi
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class ServerConfigApiRepository(context: Context) : ServerConfigRepository {

    /**
     * This is read once, when the instance is built, so the base URL does not follow later changes
     * to the automation check, although getServerConfig checks it again on every call.
     */
    private val baseUrl =
        if (AndroidCommons.isAutomation()) "http://static.newsapp.example/mobile_app_configs/android/phoenix/automation/"
        else "https://api.newsapp.example/mobile-api/v1/config/w/"

    override fun getServerConfig(): Flowable<ServerConfigResponse> {
        return RetrofitUtils.certificateRetrofitClient(baseUrl)
            .flatMap { it.map { retrofit ->
                Option.just(retrofit.create(ServerConfigApi::class.java))
                    .map { apiService ->
                        if (AndroidCommons.isAutomation())
                            // The automation call sends only a fixed agent string, while the other
                            // call sends "2.0" with RetrofitUtils.clientId. MISSING applies no
                            // buffering or dropping.
                            apiService
                                .getAppReaderServerConfig("NewsAppTesting/1.0").toFlowable(BackpressureStrategy.MISSING)
                        else
                            apiService
                                .getServerConfig("2.0", RetrofitUtils.clientId)
                                .toFlowable(BackpressureStrategy.MISSING)
                    }
                    .getOrElse { Flowable.error(LoadContentException()) }
            // A failed Retrofit setup is passed on as an error
            }.fold({ Flowable.error(it) }, { it }) }
    }

    fun fetchServerConfig(): Flowable<ServerConfigResponse> = getServerConfig()
}
