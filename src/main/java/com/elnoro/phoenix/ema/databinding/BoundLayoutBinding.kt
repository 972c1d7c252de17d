package com.elnoro.phoenix.ema.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * Shared part of the hand-written bindings (the data-binding compiler is not run): a binding has
 * no observable fields, keeps one dirty flag, and applies its variables in [bind].
 */
abstract class BoundLayoutBinding(component: DataBindingComponent?, root: View) :
    ViewDataBinding(component, root, 0) {

    private var dirty = true

    protected open fun bind() {}

    protected fun variableChanged() {
        synchronized(this) { dirty = true }
        requestRebind()
    }

    override fun invalidateAll() = variableChanged()

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirty }

    override fun setVariable(variableId: Int, variable: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun executeBindings() {
        val wasDirty = synchronized(this) { dirty.also { dirty = false } }
        if (wasDirty) bind()
    }
}
