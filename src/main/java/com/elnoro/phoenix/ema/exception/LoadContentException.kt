/*
 * Content-loading failure that shows the generic error message resource.
 */
package com.elnoro.phoenix.ema.exception

class LoadContentException : GenericException("generic_error_message")
