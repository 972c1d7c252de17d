/*
 * Shows a list of StoryItem as RecyclerView rows through data binding and forwards row taps to
 * ClickListener. Data comes in through either setData; the untyped one casts and delegates to the
 * typed one. A null list becomes empty, and every change refreshes all rows.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnoro.phoenix.ema.databinding.SeriesToutItemBinding
import com.elnoro.phoenix.ema.util.ui.DataReceiver

class SeriesToutAdapter(
    val clickListener: ClickListener
) :
    RecyclerView.Adapter<SeriesToutAdapter.ViewHolder>(), DataReceiver {

    private var data: List<StoryItem> = emptyList()

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(data[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = SeriesToutItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder((binding))
    }

    /**
     * A value that is not a List fails at this cast; a list holding other element types fails only
     * when bind reads an element.
     */
    @Suppress("UNCHECKED_CAST")
    override fun setData(value: Any?) {
        setData(value as List<StoryItem>?)
    }

    fun setData(data: List<StoryItem>?) {
        this.data = data ?: emptyList()
        // The whole list is replaced, so all rows are redrawn.
        notifyDataSetChanged()
    }

    inner class ViewHolder(val binding: SeriesToutItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: StoryItem) {
            binding.apply {
                story = item
                // The listener is reset on every bind, so recycled rows report their current item.
                binding.root.setOnClickListener { view -> clickListener.onStoryClick(view, item) }
                // Binding is applied at once so the row has its content before it is measured.
                executePendingBindings()
            }
        }
    }

    interface ClickListener {

        fun onStoryClick(view: View, storyItem: StoryItem)

    }
}
