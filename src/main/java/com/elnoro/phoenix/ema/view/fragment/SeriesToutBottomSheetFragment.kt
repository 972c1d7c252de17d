package com.elnoro.phoenix.ema.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elnoro.phoenix.ema.domain.News
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.Serializable

/**
 * The "more stories in this series" sheet: lists the series' stories.
 */
class SeriesToutBottomSheetFragment : BottomSheetDialogFragment(), SeriesToutAdapter.ClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = SeriesToutAdapter(this@SeriesToutBottomSheetFragment).apply {
                setData(arguments?.getSerializable(ITEMS_KEY))
            }
        }

    override fun onStoryClick(v: View, product: StoryItem) {
        dismiss()
    }

    companion object {
        private const val NEWS_KEY = "news_key"
        private const val ITEMS_KEY = "items_key"

        fun newInstance(news: News, items: List<StoryItem>): SeriesToutBottomSheetFragment =
            SeriesToutBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(NEWS_KEY, news)
                    putSerializable(ITEMS_KEY, ArrayList(items) as Serializable)
                }
            }
    }
}
