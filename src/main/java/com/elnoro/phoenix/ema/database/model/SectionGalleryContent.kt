/*
 * Room row holding one section gallery's content string under its unique key.
 */
package com.elnoro.phoenix.ema.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "section_gallery_content")
data class SectionGalleryContent(
    @PrimaryKey val key: String,
    val value: String
)
