/*
 * Reads cached section and photo gallery responses back from the Room database. Each DAO lookup by
 * a concatenated key yields a stored JSON string, which Moshi adapters decode into response
 * objects and emit as a Flowable. Section reads are tagged as local, and a missing section row
 * becomes an ApiException.
 */
package com.elnoro.phoenix.ema.repository.info

import androidx.room.EmptyResultSetException
import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.util.json.JsonUtil
import com.squareup.moshi.JsonAdapter
import io.reactivex.Flowable
import io.reactivex.Single
import org.koin.core.KoinComponent
import org.koin.core.inject

class ServerSectionDatabaseRepository : KoinComponent {
    /**
     * Built on first use and then reused by every read on this instance.
     */
    private val jsonAdapterAPISectionResponse: JsonAdapter<APISectionResponse> by lazy {
        JsonUtil.moshiProvider().adapter(APISectionResponse::class.java)
    }
    private val jsonAdapterAPIPhotoGalleryResponse: JsonAdapter<APIPhotoGalleryResponse> by lazy {
        JsonUtil.moshiProvider().adapter(APIPhotoGalleryResponse::class.java)
    }
    private val phoenixDatabase: PhoenixDatabase by inject()

    fun loadPhotoGallery(
        photoGalleryUrl: String,
        title: String,
        sectionName: String
    ): Flowable<APIPhotoGalleryResponse> {
        // The key is title followed directly by sectionName, the same concatenation
        // savePhotoGallery writes under. Lookup errors pass through unchanged here, unlike in
        // loadSection.
        return phoenixDatabase.sectionGalleryDao().findByKey(title + sectionName)
            .map {
                jsonAdapterAPIPhotoGalleryResponse.fromJson(it.value)
            }
            .toFlowable() as Flowable<APIPhotoGalleryResponse>
    }

    fun loadSection(sectionId: String, sectionName: String, sectionUrl: String?): Flowable<APISectionResponse> {
        return phoenixDatabase.sectionDao().findByKey(sectionId + sectionName)
            .map { sectionContent ->
                jsonAdapterAPISectionResponse.fromJson(sectionContent.value)?.apply {
                    // This is set after decoding, so the result is marked local whatever the
                    // stored JSON held.
                    dataSource = DataSource.LOCAL
                }
            }.onErrorResumeNext { error: Throwable ->
                errorToSingle(error)
            }.toFlowable() as Flowable<APISectionResponse>
    }

    /**
     * Only an empty result set, meaning no row for the key, is rewrapped as
     * ApiException.UnexpectedException with the original as its cause. Every other error is
     * re-emitted as it is.
     */
    private fun errorToSingle(error: Throwable): Single<APISectionResponse> {
        return when (error) {
            is EmptyResultSetException -> Single.error(ApiException.UnexpectedException(throwable = error))
            else -> Single.error(error)
        }
    }
}
