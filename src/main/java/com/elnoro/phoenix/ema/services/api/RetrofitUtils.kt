/*
 * Hands out Retrofit clients, plain or certificate-based, as Rx streams of Try, so build failures
 * travel as values rather than stream errors; RetrofitBuilder does the building.
 */
package com.elnoro.phoenix.ema.services.api

import arrow.core.Try
import com.kansascity.trueblue.BuildConfig
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.Retrofit
import java.io.InputStream
import java.util.concurrent.Callable

object RetrofitUtils {

    val clientId = ("exampleapp".toLowerCase() + "-android")
    /**
     * Each call reads the certificate text from BuildConfig into a new stream, with any failure
     * captured in the Try.
     */
    val certificate: () -> Try<InputStream> = { Try<InputStream> { BuildConfig.objectsCertificate.byteInputStream() } }


    fun retrofitClient(url: String): Single<Try<Retrofit>> {
        // Deferring runs the build at each subscription rather than when this method is called.
        return Single.defer(RetrofitClientTask(url))
    }

    fun certificateRetrofitClient(url: String): Flowable<Try<Retrofit>> {
        return Single.defer(CertificateClientTask(url)).toFlowable()
    }

    fun getRetrofit(url: String): Flowable<Try<Retrofit>> = retrofitClient(url).toFlowable()

    private class RetrofitClientTask(private val url: String) : Callable<Single<Try<Retrofit>>> {
        override fun call() = Single.just(RetrofitBuilder.retrofitClient(url))
    }

    private class CertificateClientTask(private val url: String) : Callable<Single<Try<Retrofit>>> {
        override fun call() = Single.just(RetrofitBuilder.certificateRetrofitClient(certificate, url))
    }
}
