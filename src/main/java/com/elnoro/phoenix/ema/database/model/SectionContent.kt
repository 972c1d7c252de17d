/*
 * Room row holding one section's content string under its unique key.
 */
package com.elnoro.phoenix.ema.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "section_content")
data class SectionContent(
    @PrimaryKey val key: String,
    val value: String
)
