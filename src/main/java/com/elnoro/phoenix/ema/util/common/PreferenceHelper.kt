/*
 * Writes SharedPreferences values through PreferenceEditor, picking the typed setter from the
 * value's runtime type. PreferenceHelper opens a private preferences file by name and wraps it.
 */
package com.elnoro.phoenix.ema.util.common

import android.content.Context
import android.content.SharedPreferences

class PreferenceEditor(val sharedPreferences: SharedPreferences) {
    val preferences: SharedPreferences get() = sharedPreferences

    /**
     * Boolean, Int, Long and Float keep their type. Anything else, including Double, is stored as
     * its toString text: 1.5 becomes "1.5" and must be read back with getString. commit() writes
     * synchronously on the calling thread, and its success flag is discarded.
     */
    fun put(key: String, value: Any) {
        sharedPreferences.edit().apply {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, value.toString())
            }
        }.commit()
    }

    /**
     * Same as put under another name.
     */
    fun set(key: String, value: Any) = put(key, value)
}

object PreferenceHelper {
    fun createEditor(preferences: SharedPreferences) = PreferenceEditor(preferences)

    /**
     * MODE_PRIVATE keeps the file readable only by this app; the same name always opens the same
     * file.
     */
    fun preferences(context: Context, name: String) = createEditor(context.getSharedPreferences(name, Context.MODE_PRIVATE))

    /**
     * Same as preferences under another name.
     */
    fun getEditor(context: Context, name: String) = preferences(context, name)
}
