/*
 * Pages through story detail fragments from a mixed list of stories and other items such as ads,
 * showing only the News entries. Positions are translated between the mixed list and the
 * story-only list by matching title and section name, ignoring case. updateNewsList replaces both
 * lists together so the translations stay consistent, and existing fragments are reached through
 * the fragment manager.
 */
package com.elnoro.phoenix.ema.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailFragment

class StoryPagerAdapter(
    private var newsWithAdsList: List<Any?>,
    private val sectionTitle: String,
    private var isItemClicked: Boolean,
    private val fragmentActivity: FragmentActivity
) : FragmentStateAdapter(fragmentActivity) {
    var newsList: List<News> = newsWithAdsList.filterIsInstance<News>()

    override fun getItemCount(): Int {
        return newsList.size
    }

    /**
     * Returns the index in the list with ads of the story at the given story position, or -1.
     */
    fun getSectionListIndexByStoryPosition(position: Int): Int {
        // With [News A, ad, News B], story position 1 gives index 2. If two entries share title
        // and section, the earlier one is returned.
        val currentNews = newsList.getOrNull(position)
        newsWithAdsList.forEachIndexed { index: Int, news: Any? ->
            if (news is News && currentNews?.title.equals(news.title, true) &&
                currentNews?.sectionName.equals(news.sectionName, true)
            ) {
                return index
            }
        }
        return -1
    }

    fun getPositionOfStoryByIndexKey(key: Int): Int {
        // Stays 0 when the key is out of range, is not a News, or has no match. With [News A, ad,
        // News B], key 2 gives 1 and key 1 gives 0. Because the loop never stops early, the last
        // match wins.
        var currentStoryPosition = 0
        val currentStoryAtIndex: News? = newsWithAdsList.getOrNull(key) as? News
        newsList.forEachIndexed { index: Int, news: News ->
            if (currentStoryAtIndex != null && currentStoryAtIndex.title.equals(news.title, true) &&
                currentStoryAtIndex.sectionName.equals(news.sectionName, true)) {
                currentStoryPosition = index
            }
        }
        return currentStoryPosition
    }

    override fun createFragment(position: Int): Fragment {
        val fragment = StoryDetailFragment.newInstance(sectionTitle, newsList[position], position, getNextStoryTitle(position), isItemClicked)
        // Only the first fragment created after construction can get true; later pages always get
        // false.
        isItemClicked = false
        return fragment
    }

    private fun getNextStoryTitle(currentPosition: Int): String? {
        // The last story gets an empty string, not null.
        return if (newsList.getOrNull(currentPosition + 1) != null) {
            newsList.getOrNull(currentPosition + 1)?.title
        } else ""
    }

    fun getRegisteredFragment(position: Int): StoryDetailFragment? {
        // No item ids are overridden, so ViewPager2 tags each page fragment with "f" plus its
        // position.
        return fragmentActivity.supportFragmentManager.findFragmentByTag("f$position") as? StoryDetailFragment
    }

    fun updateTimeStamps() {
        fragmentActivity.supportFragmentManager.fragments
            .filterIsInstance<StoryDetailFragment>()
            .forEach(StoryDetailFragment::updateTimeStamp)
    }

    /**
     * No change notification is sent from here, so the pager keeps its old pages until it is told
     * to refresh.
     */
    fun updateNewsList(updatedList: List<Any?>) {
        newsWithAdsList = updatedList
        newsList = newsWithAdsList.filterIsInstance<News>()
    }
}
