/*
 * Stores and reads cached section gallery rows by their string key.
 */
package com.elnoro.phoenix.ema.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elnoro.phoenix.ema.database.model.SectionGalleryContent
import io.reactivex.Single

@Dao
interface SectionGalleryDao {

    /**
     * REPLACE makes an insert with an existing key overwrite that row, so each key holds only one
     * value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(sectionGalleryContent: SectionGalleryContent)

    @Query("SELECT * FROM section_gallery_content WHERE `key` = :key")
    fun findByKey(key: String): Single<SectionGalleryContent>
}
