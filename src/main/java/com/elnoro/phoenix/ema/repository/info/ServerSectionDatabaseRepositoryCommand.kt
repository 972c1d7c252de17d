/*
 * Writes section and photo gallery responses into the Room database as Moshi-encoded JSON strings.
 * They go under the same concatenated keys that ServerSectionDatabaseRepository reads them back
 * with.
 */
package com.elnoro.phoenix.ema.repository.info

import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.database.model.SectionContent
import com.elnoro.phoenix.ema.database.model.SectionGalleryContent
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.util.json.JsonUtil
import org.koin.core.KoinComponent
import org.koin.core.inject

class ServerSectionDatabaseRepositoryCommand : KoinComponent {
    private val phoenixDatabase: PhoenixDatabase by inject()

    fun savePhotoGallery(title: String, sectionName: String, data: APIPhotoGalleryResponse) {
        // A fresh adapter is fetched from JsonUtil on each call, unlike the lazily cached adapters
        // on the read side.
        val jsonAdapter = JsonUtil.moshiProvider().adapter(APIPhotoGalleryResponse::class.java)
        phoenixDatabase.sectionGalleryDao().insert(
            SectionGalleryContent(
                title + sectionName,
                jsonAdapter.toJson(data)
            )
        )
    }

    fun saveSection(key: String, name: String, data: APISectionResponse) {
        // copy leaves the caller's object untouched, while the stored JSON carries dataSource
        // LOCAL.
        val sectionState = data.copy(dataSource = DataSource.LOCAL)
        val jsonAdapter = JsonUtil.moshiProvider().adapter(APISectionResponse::class.java)
        // The key is key followed directly by name, matching the sectionId + sectionName lookup in
        // loadSection.
        phoenixDatabase.sectionDao().insert(SectionContent(key + name, jsonAdapter.toJson(sectionState)))
    }
}
