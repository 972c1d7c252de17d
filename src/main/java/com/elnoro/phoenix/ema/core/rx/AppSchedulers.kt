/*
 * Hands out RxJava schedulers: the I/O pool, the Android main thread and the computation pool.
 * Every other function is an alias of one of these three, so changing a base function changes all
 * of its aliases.
 */
package com.elnoro.phoenix.ema.core.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

object AppSchedulers {
    fun io(): Scheduler = io.reactivex.schedulers.Schedulers.io()
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()
    fun computation(): Scheduler = io.reactivex.schedulers.Schedulers.computation()

    fun main() = mainThread()
    fun ui() = mainThread()
    fun uiThread() = mainThread()
    fun api() = io()
    fun background() = io()
    fun backgroundScheduler() = io()
    fun apiScheduler() = io()
    fun intervalScheduler() = computation()
}
