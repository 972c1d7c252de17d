/*
 * Binds one StoryItem into a series list row, showing the story title and at most one marker
 * string. Setting story marks the binding dirty, so the row updates on the next rebind. inflate
 * creates the binding through DataBindingUtil with this row's layout id.
 */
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
    val seriesToutMarker: TextView = root.findViewById(R.id.seriesToutMarker)

    /**
     * Setting this, even to null, schedules a rebind; a null story clears the title and hides the
     * marker.
     */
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
        // The story being read, else a locked one, else one already read is marked.
        val marker = when {
            story?.isCurrentStory == true -> R.string.series_current_story
            story?.isLocked == true -> R.string.news_subscriber_message
            // A story that is both locked and read shows the subscriber message, because the
            // earlier branch wins.
            story?.isRead == true -> R.string.series_read_story
            else -> null
        }
        // A resource id becomes text only when a branch matched; with no match the text is null
        // and the view leaves the layout.
        seriesToutMarker.text = marker?.let { root.context.getString(it) }
        seriesToutMarker.visibility = if (marker == null) View.GONE else View.VISIBLE
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SeriesToutItemBinding =
            DataBindingUtil.inflate(inflater, R.layout.series_tout_item, parent, attachToParent)
    }
}
