/*
 * Unwraps a Try holding a Flowable, using the fallback stream on failure.
 */
package com.elnoro.phoenix.ema.extensions.rx.arrow

import arrow.core.Try
import io.reactivex.Flowable

object TryFlowableUtils {
    fun <T> toFlowable(value: Try<Flowable<T>>, ifFailure: (Throwable) -> Flowable<T>): Flowable<T> =
        value.fold(ifFailure) { it }
}
