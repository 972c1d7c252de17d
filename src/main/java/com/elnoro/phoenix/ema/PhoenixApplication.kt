/*
 * Starts the Koin container and keeps process-wide state in its companion. onCreate stores the
 * instance first, so the static context accessors work only after it has run and throw
 * UninitializedPropertyAccessException before then. The companion also holds the loaded sections,
 * the current section name and a readiness flag as plain mutable fields that any caller can read
 * or change.
 */
package com.elnoro.phoenix.ema

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.elnoro.phoenix.ema.di.dataModule
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.services.di.servicesModule
import com.elnoro.phoenix.ema.view.di.viewModule
import com.elnoro.phoenix.ema.viewmodel.di.viewModelModule
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class PhoenixApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        startKoin {
            androidContext(this@PhoenixApplication)
            modules(listOf(servicesModule, viewModelModule, viewModule, dataModule))
        }
        // The observer comes from Koin, so this must stay after startKoin; it then receives the
        // whole process's foreground and background events.
        ProcessLifecycleOwner.get().lifecycle.addObserver(get<AuthAppLifecycleObserver>())
    }

    companion object {
        private lateinit var instance: PhoenixApplication

        fun context(): Context = instance.applicationContext

        fun getContext(): Context = context()

        fun getAppContext(): Context = context()

        var sections: Map<String, Section> = emptyMap()

        // The current section; Java-style accessors below are also called from Kotlin.
        @get:JvmName("sectionName") @set:JvmName("sectionName")
        var sectionName: String = ""

        fun getSectionName(): String = sectionName

        fun setSectionName(name: String) {
            sectionName = name
        }

        var isReady: Boolean = false
    }
}
