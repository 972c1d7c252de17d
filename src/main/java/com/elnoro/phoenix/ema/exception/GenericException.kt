package com.elnoro.phoenix.ema.exception

import java.io.IOException

/**
 * messageId is the name of a string resource, resolved by name where the error is shown.
 */
open class GenericException(
    val messageId: String,
    message: String? = null,
    cause: Throwable? = null
) : IOException(message, cause)
