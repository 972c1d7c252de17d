/*
 * Room database with three key-value tables: the server config and two caches of section content.
 * Room generates the DAO implementations behind the abstract getters. The schema is at version 1
 * and is not exported.
 */
package com.elnoro.phoenix.ema.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.elnoro.phoenix.ema.database.dao.SectionDao
import com.elnoro.phoenix.ema.database.dao.SectionGalleryDao
import com.elnoro.phoenix.ema.database.dao.ServerConfigDao
import com.elnoro.phoenix.ema.database.model.SectionContent
import com.elnoro.phoenix.ema.database.model.SectionGalleryContent
import com.elnoro.phoenix.ema.database.model.ServerConfig

@Database(
    entities = [ServerConfig::class, SectionContent::class, SectionGalleryContent::class],
    version = 1,
    exportSchema = false
)
abstract class PhoenixDatabase : RoomDatabase() {

    abstract fun serverConfigDao(): ServerConfigDao

    abstract fun sectionDao(): SectionDao

    abstract fun sectionGalleryDao(): SectionGalleryDao
}
