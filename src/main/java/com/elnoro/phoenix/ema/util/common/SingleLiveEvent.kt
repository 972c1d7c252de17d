/*
 * A LiveData for one-shot events. setValue raises a shared pending flag, and each wrapped observer
 * tries to lower it with compareAndSet. Only the wrapper that wins delivers the value. Observers
 * added later find the flag already down and so skip the stored value.
 */
package com.elnoro.phoenix.ema.util.common

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Delivers each value once, to one of its active observers, and not again on re-subscription.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * Atomic so that only one wrapper can claim each value.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { value ->
            if (pending.compareAndSet(true, false)) observer.onChanged(value)
        })
    }

    /**
     * The flag is raised before super.setValue dispatches, so the wrappers see it set during that
     * dispatch.
     */
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    /**
     * setValue is only allowed on the main thread. Off it, postValue hands the value over, and
     * LiveData then applies it through setValue, which raises the flag too. Rapid posts before
     * that keep only the last value.
     */
    fun post(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }
}
