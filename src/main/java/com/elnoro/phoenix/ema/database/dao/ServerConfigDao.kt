package com.elnoro.phoenix.ema.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elnoro.phoenix.ema.database.model.ServerConfig
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
abstract class ServerConfigDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(serverConfig: ServerConfig)

    @Query("SELECT * FROM server_config WHERE id = :id")
    abstract fun findById(id: Int): Single<ServerConfig>

    /**
     * The config is stored in row 1. With no row the stream fails with EmptyResultSetException.
     */
    fun serverConfig(): Flowable<ServerConfig> = findById(1).toFlowable()
}
