/*
 * Koin definitions for storage and network access. The database and the repositories are
 * singletons created on first request. Each API interface is a factory that builds a new Retrofit
 * client for a base URL passed as a definition parameter, so callers must supply that parameter
 * when they resolve it.
 */
package com.elnoro.phoenix.ema.di

import androidx.room.Room
import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.repository.config.ServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.signin.SocialSignInApiRepository
import com.elnoro.phoenix.ema.repository.signin.SocialSignInRepository
import com.elnoro.phoenix.ema.services.api.RetrofitBuilder
import com.elnoro.phoenix.ema.services.api.config.ServerConfigApi
import com.elnoro.phoenix.ema.services.api.signin.MelvilleApi
import com.elnoro.phoenix.ema.services.api.twitter.TwitterService
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * Unwraps the builder's result. A failure is rethrown, so a bad base URL surfaces as an exception
 * from the Koin lookup instead of as a missing client.
 */
private fun retrofit(baseUrl: String): Retrofit = RetrofitBuilder.retrofitClient(baseUrl).fold({ throw it }, { it })

/**
 * The database, the Retrofit APIs (built for the base URL given as parameter) and the repositories.
 */
val dataModule = module {
    single<PhoenixDatabase> {
        // Declared as single, so the whole process shares one open connection to phoenix.db.
        Room.databaseBuilder(androidContext(), PhoenixDatabase::class.java, "phoenix.db").build()
    }

    // The destructured parameter list supplies the base URL; resolving without a parameter fails.
    factory<ServerConfigApi> { (baseUrl: String) -> retrofit(baseUrl).create(ServerConfigApi::class.java) }
    factory<MelvilleApi> { (baseUrl: String) -> retrofit(baseUrl).create(MelvilleApi::class.java) }

    single { ServerConfigApiRepository(androidContext()) }
    single { ServerConfigDatabaseRepositoryQuery() }
    single { ServerConfigDatabaseRepositoryCommand() }
    single { ServerSectionDatabaseRepository() }
    single { ServerSectionDatabaseRepositoryCommand() }
    single<SocialSignInRepository> { SocialSignInApiRepository() }
    single { TwitterService() }
}
