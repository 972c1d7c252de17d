package com.elnoro.phoenix.ema.util.fp.optional

import arrow.core.Option

fun <T> Option<T>.onEmpty(action: () -> Unit): Option<T> = also { if (isEmpty()) action() }
