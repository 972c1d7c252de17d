package com.elnoro.phoenix.ema.repository.config

import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.database.model.ServerConfig
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.util.json.JsonUtil
import org.koin.core.KoinComponent
import org.koin.core.inject

class ServerConfigDatabaseRepositoryCommand : KoinComponent {

    private val phoenixDatabase by inject<PhoenixDatabase>()

    fun saveServerConfig(data: ServerConfigResponse) {
        // Marked LOCAL so a config read back from the database can be told apart from a network
        // copy.
        // The sections are copied too, so the caller's network copy keeps its own data source.
        val finalData = data.copy(dataSource = DataSource.LOCAL, sectionsInfo = data.sectionsInfo?.copy(
            sections = data.sectionsInfo.sections?.map { section -> section?.copy(dataSource = DataSource.LOCAL) }))
        val jsonAdapter = JsonUtil.moshiProvider().invoke().adapter(ServerConfigResponse::class.java)
        // Always saved under id 1, so every save targets the same row.
        phoenixDatabase.serverConfigDao().insert(ServerConfig(1, jsonAdapter.toJson(finalData)))
    }
}
