/*
 * Sealed network errors, each naming the string resource shown for it. A missing connection gets
 * its own message, and every other case shares the generic one.
 */
package com.elnoro.phoenix.ema.exception.api

import com.elnoro.phoenix.ema.exception.GenericException

sealed class ApiException(messageId: String, message: String? = null, cause: Throwable? = null) :
    GenericException(messageId, message, cause) {

    class NoNetworkConnectionException(cause: Throwable? = null) :
        ApiException("no_connection_message", cause = cause)

    class HttpException(message: String?, val httpStatusCode: String, cause: Throwable) :
        ApiException("generic_error_message", message, cause)

    class TimeOutException(cause: Throwable) : ApiException("generic_error_message", cause = cause)

    /**
     * Either argument may carry the cause; cause wins when both are given.
     */
    class UnexpectedException(cause: Throwable? = null, throwable: Throwable? = null) :
        ApiException("generic_error_message", cause = cause ?: throwable)
}
