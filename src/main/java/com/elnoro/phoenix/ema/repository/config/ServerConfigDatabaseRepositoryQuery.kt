/*
 * Reads the stored server config back from the database by parsing the value of each row the DAO
 * emits into a ServerConfigResponse with a Moshi adapter.
 */
package com.elnoro.phoenix.ema.repository.config

import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.util.json.JsonUtil
import io.reactivex.Flowable
import org.koin.core.KoinComponent
import org.koin.core.inject

class ServerConfigDatabaseRepositoryQuery : KoinComponent {

    private val phoenixDatabase by inject<PhoenixDatabase>()

    fun loadServerConfig(): Flowable<ServerConfigResponse> {
        return phoenixDatabase
            .serverConfigDao()
            .serverConfig()
            .flatMap {
                // If the JSON parses to null, !! throws inside flatMap, and the stream ends with
                // an error.
                Flowable.just(
                    JsonUtil.moshiProvider().invoke().adapter(ServerConfigResponse::class.java).fromJson(it.value)!!
                )
            }
    }
}
