/*
 * Builds Retrofit clients and returns them wrapped in Try, so setup failures come back as values
 * instead of being thrown. Every client shares one Moshi instance and the same adapter chain. Each
 * also gets a fresh OkHttp builder that carries the connectivity and backend-host interceptors.
 * The certificate variant first builds a TLS context around a single X.509 certificate.
 */
package com.elnoro.phoenix.ema.services.api

import arrow.core.Try
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object RetrofitBuilder {

    /**
     * Built once on first use and shared by every client.
     */
    private val moshi: Moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }

    /**
     * Anything build throws, such as a base URL that Retrofit rejects, comes back as a Failure
     * instead of an exception.
     */
    fun retrofitClient(url: String): Try<Retrofit> = Try { build(url, httpClient().build()) }

    /**
     * The client trusts only the given certificate for TLS.
     */
    fun certificateRetrofitClient(certificate: () -> Try<InputStream>, url: String): Try<Retrofit> =
        certificate().flatMap { stream ->
            Try {
                // use closes the stream once the trust manager is built, even when parsing the
                // certificate throws.
                val trustManager = stream.use { trustManagerFor(it) }
                val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }
                build(url, httpClient().sslSocketFactory(sslContext.socketFactory, trustManager).build())
            }
        }

    /**
     * The key store is loaded empty (null stream and null password), so the single certificate
     * entry is the only anchor the trust manager gets.
     */
    private fun trustManagerFor(input: InputStream): X509TrustManager {
        val certificate = CertificateFactory.getInstance("X.509").generateCertificate(input)
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setCertificateEntry("objects", certificate)
        }
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
        // first() throws if the factory returns no X509TrustManager; the enclosing Try turns that
        // into a Failure.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    /**
     * A new builder is created on every call, so SSL settings added for one client never reach
     * another. Connectivity runs first because interceptors run in the order they are added.
     */
    private fun httpClient(): OkHttpClient.Builder = OkHttpClient.Builder().addInterceptor(ConnectivityInterceptor())
        .addInterceptor(backendHost)

    /**
     * Where the system property newsapp.backend names a base URL (the backend stand-in of the tests and the start
     * command), every request goes to that host and port instead; the host asked for travels as X-Original-Host.
     */
    private val backendHost = Interceptor { chain ->
        val backend = System.getProperty("newsapp.backend")?.let { HttpUrl.get(it) }
        val url = chain.request().url()
        chain.proceed(if (backend == null) chain.request() else chain.request().newBuilder().header("X-Original-Host", url.host())
            .url(url.newBuilder().scheme(backend.scheme()).host(backend.host()).port(backend.port()).build()).build())
    }

    /**
     * Retrofit asks call adapter factories in the order they were added, so
     * ApiErrorCallAdapterFactory gets the first chance to adapt each call before the RxJava2
     * factory.
     */
    private fun build(url: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(url)
        .client(client)
        .addCallAdapterFactory(ApiErrorCallAdapterFactory.createFactory())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
}
