/*
 * Log-tag helpers that return the receiver's class simple name, plus two logging shortcuts.
 */
package com.elnoro.phoenix.ema.util.common

import android.util.Log

fun tagOf(any: Any): String = any.javaClass.simpleName

/**
 * The extension Any.logTag() below also compiles to a static logTag(Object), so this one is
 * renamed for the JVM.
 */
@JvmName("logTagOf")
fun logTag(any: Any): String = tagOf(any)

fun Any.logTag(): String = tagOf(this)

val Any.logTag: String get() = tagOf(this)

/**
 * Renamed for the JVM to avoid clashing with the Any.getTag() extension's static getTag(Object).
 */
@JvmName("getTagOf")
fun getTag(any: Any): String = tagOf(any)

fun Any.getTag(): String = tagOf(this)

/**
 * This getter would otherwise compile to getTag(Object) too, so it is renamed tagProperty.
 */
val Any.tag: String @JvmName("tagProperty") get() = tagOf(this)

fun Any.tag(): String = tagOf(this)

/**
 * reified lets the type argument be read at the call site, e.g. getFragmentTag<String>() gives
 * "String".
 */
inline fun <reified T> getFragmentTag(): String = T::class.java.simpleName

fun logError(tag: String, message: String) {
    Log.e(tag, message)
}

fun logMessage(source: Any, tag: String, message: String) {
    // Prefixes the message with the source's class name, so several classes can share one tag.
    Log.d(tag, "${tagOf(source)}: $message")
}
