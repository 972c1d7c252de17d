/*
 * Shows a bottom sheet with the stories of one series. newInstance puts a News and a list of
 * StoryItem rows into the fragment arguments. onCreateView reads them back to set the sheet title
 * and fill the adapter. The close button and each row tap go to the StoryDetailViewModel, together
 * with that same News. Create the fragment through newInstance: the news getter reads the
 * arguments with requireArguments, which throws when there are none.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.kansascity.trueblue.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The "more stories in this series" sheet: lists the series' stories.
 */
class SeriesToutBottomSheetFragment : BottomSheetDialogFragment(), SeriesToutAdapter.ClickListener {

    /**
     * Koin scopes this view model to the fragment itself, not to its activity.
     */
    private val storyDetailViewModel: StoryDetailViewModel by viewModel()

    /**
     * This is a getter with no cache, so every access reads and casts the Serializable again. If
     * the key is missing, the null value fails the cast to News and throws.
     */
    private val news get() = requireArguments().getSerializable(NEWS_KEY) as News

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_series_tout, container, false).apply {
            // When storiesTout or its title is null, the TextView is given null and shows empty
            // text.
            findViewById<TextView>(R.id.seriesToutSheetTitle).text = news.storiesTout?.title
            findViewById<View>(R.id.seriesToutClose).setOnClickListener { storyDetailViewModel.closeSeriesList(requireContext(), news) }
            findViewById<RecyclerView>(R.id.seriesToutList).apply {
                layoutManager = LinearLayoutManager(inflater.context)
                adapter = SeriesToutAdapter(this@SeriesToutBottomSheetFragment).apply {
                    // The list goes to setData as the raw Serializable that newInstance stored as
                    // an ArrayList.
                    setData(arguments?.getSerializable(ITEMS_KEY))
                }
            }
        }

    /**
     * Opens the tapped row's story and passes the sheet's News along as its context.
     */
    override fun onStoryClick(view: View, storyItem: StoryItem) {
        storyDetailViewModel.openStory(requireContext(), storyItem.story, news)
    }

    companion object {
        private const val NEWS_KEY = "news_key"
        private const val ITEMS_KEY = "items_key"

        fun newInstance(news: News, items: List<StoryItem>): SeriesToutBottomSheetFragment =
            SeriesToutBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(NEWS_KEY, news)
                    // The list is copied into an ArrayList because putSerializable needs a
                    // Serializable, and the List interface is not one.
                    putSerializable(ITEMS_KEY, ArrayList(items))
                }
            }
    }
}
