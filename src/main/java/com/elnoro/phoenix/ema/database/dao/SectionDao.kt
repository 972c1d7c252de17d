/*
 * Stores and reads cached section content rows by their string key.
 */
package com.elnoro.phoenix.ema.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elnoro.phoenix.ema.database.model.SectionContent
import io.reactivex.Single

@Dao
interface SectionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(sectionContent: SectionContent)

    /**
     * Room's Single emits an error rather than null when no row has this key.
     */
    @Query("SELECT * FROM section_content WHERE `key` = :key")
    fun findByKey(key: String): Single<SectionContent>
}
