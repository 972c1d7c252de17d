/*
 * Section-list view holder that binds one item of type T and carries the showDivider flag each
 * subclass sets.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseItemViewHolder<T>(view: View, val showDivider: Boolean) : RecyclerView.ViewHolder(view) {

    abstract fun bind(item: T)
}
