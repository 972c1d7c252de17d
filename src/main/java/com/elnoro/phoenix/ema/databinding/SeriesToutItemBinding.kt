package com.elnoro.phoenix.ema.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.elnoro.phoenix.ema.view.fragment.StoryItem
import com.kansascity.trueblue.R

/** Binding for layout/series_tout_item. */
class SeriesToutItemBinding(component: DataBindingComponent?, root: View) :
    BoundLayoutBinding(component, root) {

    val seriesToutTitle: TextView = root.findViewById(R.id.seriesToutTitle)

    var story: StoryItem? = null
        set(value) {
            field = value
            variableChanged()
        }

    init {
        setRootTag(root)
        invalidateAll()
    }

    override fun bind() {
        seriesToutTitle.text = story?.story?.title
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SeriesToutItemBinding =
            DataBindingUtil.inflate(inflater, R.layout.series_tout_item, parent, attachToParent)
    }
}
