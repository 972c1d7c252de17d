/*
 * Picks each row's view type from the item's class, using the layout resource id itself as the
 * type and 0 for everything else. It creates one holder per type and binds by holder class. Ad
 * rows get a bare RelativeLayout, and on every bind the adView callback's view is moved into it.
 * items is a public var, and replacing it does not notify the adapter, so the caller must.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.SimpleItem
import com.kansascity.trueblue.R

/**
 * The rows of a section page: SimpleItems (headers, "more sections"), stories (News) and in-feed
 * ad slots (any other item); adView gives the ad view for an ad row's position, or null.
 */
class SectionItemsAdapter(
    var items: List<Any>,
    private val adView: (position: Int) -> View?
) : RecyclerView.Adapter<BaseItemViewHolder<*>>() {

    override fun getItemCount(): Int = items.size

    /**
     * Resource ids are never 0, so 0 cannot collide with either layout type.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is SimpleItem -> R.layout.section_simple_item
        is News -> R.layout.section_story_item
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder<*> {
        // Full width with wrapped height, so the row takes the ad's height and collapses when it
        // holds no view.
        if (viewType == 0) return AdItemViewHolder(RelativeLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Any nonzero type other than the story layout gets SimpleItemViewHolder.
        return if (viewType == R.layout.section_story_item) StoryItemViewHolder(view) else SimpleItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseItemViewHolder<*>, position: Int) {
        // Each cast matches because the holder's type came from the item at this same position.
        // There is no else branch, so any other holder is left unbound.
        when (holder) {
            is SimpleItemViewHolder -> holder.bind(items[position] as SimpleItem)
            is StoryItemViewHolder -> holder.bind(items[position] as News)
            is AdItemViewHolder -> holder.bind(adView(position))
        }
    }

    /**
     * Story rows pass true for showDivider; ad rows pass false.
     */
    class StoryItemViewHolder(view: View) : BaseItemViewHolder<News>(view, true) {
        override fun bind(item: News) {
            itemView.findViewById<TextView>(R.id.storyTitle).text = item.title
            itemView.findViewById<TextView>(R.id.storySection).text = item.sectionName
        }
    }

    /** Shows the cached ad view; a failed ad (null) leaves the row empty. */
    class AdItemViewHolder(private val container: RelativeLayout) : BaseItemViewHolder<View?>(container, false) {
        override fun bind(item: View?) {
            // Holders are recycled, so old children are cleared first; otherwise a reused row
            // would keep the previous ad.
            container.removeAllViews()
            // A view can have only one parent. The cached ad is detached from any earlier row
            // before it is added here, because addView throws IllegalStateException otherwise.
            item?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                container.addView(it)
            }
        }
    }
}
