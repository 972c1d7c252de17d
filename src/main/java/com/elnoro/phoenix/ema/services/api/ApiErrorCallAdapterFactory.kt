/*
 * Plugs into Retrofit as a call adapter factory that hands each service method to RxJava2's
 * adapter and wraps the result so stream errors reach subscribers as ApiException types. get pairs
 * the delegate with ErrorMappingCallAdapter; adapt lets the delegate build the stream, then
 * onErrorResumeNext swaps each error for its mapped form.
 */
package com.elnoro.phoenix.ema.services.api

import com.elnoro.phoenix.ema.exception.api.ApiException
import io.reactivex.Observable
import io.reactivex.functions.Function
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ApiErrorCallAdapterFactory private constructor() : CallAdapter.Factory() {

    companion object {
        fun createFactory(): CallAdapter.Factory {
            return ApiErrorCallAdapterFactory()
        }
    }

    private val rxCallAdapterFactory: RxJava2CallAdapterFactory =
        RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *> {
        return ErrorMappingCallAdapter(retrofit, rxCallAdapterFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>)
    }

    // Wraps the RxJava adapter and maps every stream error to an ApiException
    private class ErrorMappingCallAdapter(
        retrofit: Retrofit,
        private val wrapped: CallAdapter<Any, Any>
    ) : CallAdapter<Any, Any> {

        override fun responseType(): Type = wrapped.responseType()

        /**
         * The cast means only Observable return types pass; a Single or Flowable from the delegate
         * fails here with a ClassCastException.
         */
        override fun adapt(call: Call<Any>): Observable<*> = wrapped.adapt(call)
            .let { it as Observable<*> }
            .onErrorResumeNext(Function { throwable: Throwable -> Observable.error<Nothing>(toApiException(throwable)) })

        private fun toApiException(e: Throwable): ApiException {
            return when (e) {
                is ApiException.NoNetworkConnectionException -> {
                    // A no-network error thrown by ConnectivityInterceptor is created anew with
                    // the original as its cause.
                    ApiException.NoNetworkConnectionException(cause = e)
                }
                is HttpException -> {
                    // The status code is passed as text: a 404 response gives "404", and a missing
                    // response gives "null".
                    ApiException.HttpException(e.message, httpStatusCode = e.response()?.code().toString(), cause = e)
                }
                is UnknownHostException -> {
                    ApiException.NoNetworkConnectionException(cause = e)
                }
                is SocketTimeoutException -> {
                    ApiException.TimeOutException(cause = e)
                }
                else -> {
                    // Any error not matched above is wrapped as unexpected, keeping the original
                    // as its cause.
                    ApiException.UnexpectedException(cause = e)
                }
            }
        }
    }
}
