package com.elnoro.phoenix.ema.util.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object JsonUtil {
    private val moshi: Moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }

    class MoshiProvider {
        operator fun invoke(): Moshi = moshi

        fun <T> adapter(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)
    }

    fun moshiProvider() = MoshiProvider()
}
