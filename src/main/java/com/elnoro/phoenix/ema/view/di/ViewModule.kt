/*
 * Koin module that registers one shared instance each of SecurityHelper, AuthAppLifecycleObserver
 * and AuthHelper. Each get() resolves a constructor argument by type from the Koin graph, so every
 * one of those types must be registered in a loaded module.
 */
package com.elnoro.phoenix.ema.view.di

import com.elnoro.phoenix.ema.AuthAppLifecycleObserver
import com.elnoro.phoenix.ema.auth.helper.AuthHelper
import com.elnoro.phoenix.ema.util.billing.SecurityHelper
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val viewModule = module {
    single { SecurityHelper() }
    single {
        AuthAppLifecycleObserver(
            androidApplication(), get(), get(), get(), get(), get(), get())
    }
    single { AuthHelper(androidApplication(), get()) }
}
