/*
 * Room row holding the server config string; ServerConfigDao reads the row with id 1.
 */
package com.elnoro.phoenix.ema.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "server_config")
data class ServerConfig(
    @PrimaryKey val id: Int,
    val value: String
)
