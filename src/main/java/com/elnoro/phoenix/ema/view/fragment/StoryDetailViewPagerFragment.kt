/*
 * Shows one section's stories as swipeable pages in a ViewPager2 and keeps the pager, the host
 * activity and a shared view model pointing at the same story. getInstance keeps the list in a
 * companion field and the other inputs in arguments. onCreate copies that list into newsList, and
 * onViewCreated reads the arguments, builds the StoryPagerAdapter and sets up the toolbar, but
 * only when the list is non-empty. A user swipe goes through the page callback to the listener's
 * swipeToSelectStory, while updateCurrentItem and showSelectedStory move the pager from outside;
 * each path pauses the web view of the page it leaves and updates currentStoryPagePosition.
 * Companion fields hold the current story's id, title and date for every instance.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.getEmptyString
import com.elnoro.phoenix.ema.util.common.getFragmentTag
import com.elnoro.phoenix.ema.util.common.handleViewState
import com.elnoro.phoenix.ema.util.common.isLandscape
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.adapter.StoryPagerAdapter
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailFragment
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailEvent
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class StoryDetailViewPagerFragment : Fragment(), Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * The host activity must implement this interface, because onAttach casts its context with
     * `as`, and an activity that does not implement it fails there with a ClassCastException.
     */
    interface StoryDetailViewPagerFragmentActions {

        /**
         * Called from onPageSelected with the section list index, not the pager position, along
         * with the News at the new pager position and whether the next story footer started the
         * move.
         */
        fun swipeToSelectStory(
            storyPosition: Int,
            news: News? = null,
            isOpenFromNextStoryFooter: Boolean? = false
        )

        /**
         * Called only when the registered page fragment has a current story; sectionTitle receives
         * that fragment's storyDetailState and currentNewsByLine its byline.
         */
        fun trackStorySelected(
            currentNews: News,
            navMode: OmnitureService.AppNav,
            sectionTitle: String,
            currentNewsByLine: String
        )
    }

    companion object {

        const val TITLE_KEY = "title_key"
        const val LIST_POSITION_KEY = "list_position_key"
        const val IS_ITEM_CLICKED_KEY = "is_item_clicked_key"
        const val IS_SINGLE_STORY = "is_single_story"

        /**
         * The list is not put into the Bundle. It is written to a companion field that all
         * instances share, so a fragment gets whatever list the latest call stored before that
         * fragment's onCreate runs.
         */
        fun getInstance(
            title: String?,
            sectionNewsList: List<Any>,
            listPosition: Int = 0,
            isItemClicked: Boolean,
            isSingleStory: Boolean = false
        ): StoryDetailViewPagerFragment {
            val storyDetailViewPagerFragment = StoryDetailViewPagerFragment()

            val arguments = Bundle()
            arguments.putString(TITLE_KEY, title)
            arguments.putInt(LIST_POSITION_KEY, listPosition)
            Companion.sectionNewsList = sectionNewsList
            arguments.putBoolean(IS_ITEM_CLICKED_KEY, isItemClicked)
            arguments.putBoolean(IS_SINGLE_STORY, isSingleStory)
            storyDetailViewPagerFragment.arguments = arguments

            return storyDetailViewPagerFragment
        }

        /**
         * Read only in onCreate, where it is copied into the instance's newsList.
         */
        private var sectionNewsList = listOf<Any>()
        /**
         * Set by getArgs from the arguments and read by setUpToolbar; being in the companion, it
         * is shared by every instance.
         */
        var isSingleStory = false
        /**
         * These three are filled from the registered page fragment on the first settled scroll and
         * on every page selection, falling back to "" when no fragment is registered;
         * showFacebookComments uses currentNewsId as the article id.
         */
        var currentNewsTitle: String? = null
        var currentNewsId: String? = null
        var currentNewsPubDate: String? = null
    }

    var title = String.getEmptyString()
    /**
     * An index into the section list, which can differ from the pager position; the adapter maps
     * between the two with getPositionOfStoryByIndexKey and getSectionListIndexByStoryPosition.
     */
    private var sectionListPosition = 0
    private var isItemClicked = false

    private var listener: StoryDetailViewPagerFragmentActions? = null
    var storyPagerAdapter: StoryPagerAdapter? = null
    private var onPageChangeListener: ViewPager2.OnPageChangeCallback? = null
    /**
     * The pager position whose web view counts as active; a new position that differs from it
     * means the old page's web view is paused before this value is replaced.
     */
    private var currentStoryPagePosition: Int = 0

    private val sharedStoryDetailsViewModel by sharedViewModel<SharedStoryDetailViewModel>()

    private var newsList = listOf<Any>()

    // Whether the current page change was triggered from the next story footer
    private var isOpenFromNextStoryFooter = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Events are observed with the fragment's lifecycle, and each pair's second element is
        // cast to ViewHandler before it goes to handleViewState.
        sharedStoryDetailsViewModel.events.observe(this, Observer { handleViewState(this,it.first,it.second as ViewHandler<SharedStoryDetailEvent>, sharedStoryDetailsViewModel) })
        newsList = sectionNewsList
        // The retained instance survives configuration changes, so onCreate does not run again and
        // newsList keeps its value.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_story_detail_view_pager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the list is empty, no arguments are read, storyPagerAdapter stays null and the
        // toolbar is left as inflated.
        if (newsList.isNotEmpty()) {
            getArgs()
            setupStoryAdapter()
            setUpToolbar(title)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as StoryDetailViewPagerFragmentActions
    }

    override fun onClick(v: View?) {
        // Handles navigation icon taps outside single-story mode: on a tablet the current page is
        // resized, and on a phone the activity goes back only when the page's handleBackPressed
        // returns true.
        view?.findViewById<ViewPager2>(R.id.storyViewPager)?.currentItem?.let { currentStoryItem ->
            val storyDetailFragment = storyPagerAdapter?.getRegisteredFragment(currentStoryItem)

            if (isTablet()) {
                storyDetailFragment?.resizeStoryDetail()
            } else {
                when {
                    storyDetailFragment?.handleBackPressed() == true -> activity?.onBackPressed()
                    else -> {}
                }
            }
        }
    }

    private fun getArgs() {
        arguments?.let {
            // A missing title becomes an empty string.
            title = it.getString(TITLE_KEY) ?: ""
            sectionListPosition = it.getInt(LIST_POSITION_KEY, 0)
            isItemClicked = it.getBoolean(IS_ITEM_CLICKED_KEY, false)
            isSingleStory = it.getBoolean(IS_SINGLE_STORY, false)
        }
    }

    private fun setUpToolbar(title: String) {
        requireView().findViewById<Toolbar>(R.id.articleHeader)?.apply {
            inflateMenu(R.menu.story_detail_toolbar_menu)
        }

        // Tablets get the expand icon and phones the back arrow; single-story mode below replaces
        // either with the back arrow, clears the title and sends navigation taps straight to the
        // activity's back handling.
        val navIconResId = when {
            isTablet() -> R.drawable.icon_expand
            else -> R.drawable.arrow_back_black
        }

        requireView().findViewById<Toolbar>(R.id.articleHeader)?.setNavigationIcon(navIconResId)
        requireView().findViewById<Toolbar>(R.id.articleHeader)?.title = title
        requireView().findViewById<Toolbar>(R.id.articleHeader)?.setOnMenuItemClickListener(this)

        if (isSingleStory) {
            requireView().findViewById<Toolbar>(R.id.articleHeader)?.title = ""
            requireView().findViewById<Toolbar>(R.id.articleHeader)?.setNavigationIcon(R.drawable.arrow_back_black)
            requireView().findViewById<Toolbar>(R.id.articleHeader)?.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        } else {
            requireView().findViewById<Toolbar>(R.id.articleHeader)?.setNavigationOnClickListener(this)
        }
        requireView().findViewById<Toolbar>(R.id.articleHeader)?.visibility = View.VISIBLE
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.articleShareBtn -> {
                shareStory()
            }

            R.id.articleCommentBtn -> showFacebookComments()

            R.id.storyDetailToolbarActionBookmark -> {
                LogEntriesService.logErrorToConsole(
                    getFragmentTag<StoryDetailViewPagerFragment>(),
                    "On Tap",
                    "onMenuItemClick.ActionBookmarks"
                )
            }
        }
        // Every menu click is reported as consumed, including ids that match none of the branches;
        // the bookmark branch only logs.
        return true
    }

    private fun setupStoryAdapter() {
        activity?.let {
            storyPagerAdapter = StoryPagerAdapter(newsList, title, isItemClicked, it)
        }

        onPageChangeListener = object : ViewPager2.OnPageChangeCallback() {

            // Lets the companion story fields be filled once, from the first scroll that settles
            // on a page with zero offset; later values come from onPageSelected.
            var first = true

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                if (first && positionOffset == 0.0f && positionOffsetPixels == 0) {
                    val currentFragment = storyPagerAdapter?.getRegisteredFragment(position)
                    currentNewsId = currentFragment?.newsId ?: ""
                    currentNewsPubDate = currentFragment?.publishedTimeText ?: ""
                    currentNewsTitle = currentFragment?.storyTitle ?: ""
                    first = false
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                var newStory: News? = null

                // Runs only for a real page change. Example: moving from page 2 to page 3 reports
                // the section index of page 3, pauses page 2 and sets the current position to 3.
                // With no adapter, the `?: return` leaves onPageSelected before anything is paused
                // or refreshed.
                if (this@StoryDetailViewPagerFragment.currentStoryPagePosition != position) {
                    newStory = storyPagerAdapter?.newsList?.get(position)
                    sectionListPosition = storyPagerAdapter?.getSectionListIndexByStoryPosition(position) ?: return
                    listener?.swipeToSelectStory(
                        sectionListPosition,
                        newStory,
                        isOpenFromNextStoryFooter
                    )

                    storyPagerAdapter?.getRegisteredFragment(
                        currentStoryPagePosition
                    )?.pauseWebView()

                    currentStoryPagePosition = position
                }

                // Also runs when the position equals currentStoryPagePosition, so the first
                // selection of page 0 still refreshes that page.
                storyPagerAdapter?.let {
                    sectionListPosition =
                        it.getSectionListIndexByStoryPosition(position)

                    updateCurrentStoryView(position)

                    val currentFragment = storyPagerAdapter?.getRegisteredFragment(position)
                    currentNewsId = currentFragment?.newsId ?: ""
                    currentNewsPubDate = currentFragment?.publishedTimeText ?: ""
                    currentNewsTitle = currentFragment?.storyTitle ?: ""

                    // Cleared after a single selection, so only the jump started by showNextStory
                    // is reported as coming from the footer.
                    isOpenFromNextStoryFooter = false
                }
            }
        }
        onPageChangeListener?.let {
            requireView().findViewById<ViewPager2>(R.id.storyViewPager)?.registerOnPageChangeCallback(
                it
            )
        }
        // The callback is registered before the adapter is attached and before the initial
        // setCurrentItem, so that first jump to the page mapped from sectionListPosition reaches
        // the callback.
        requireView().findViewById<ViewPager2>(R.id.storyViewPager).adapter = storyPagerAdapter

        storyPagerAdapter?.let {
            val storyPosition = it.getPositionOfStoryByIndexKey(sectionListPosition)
            requireView().findViewById<ViewPager2>(R.id.storyViewPager)
                ?.setCurrentItem(storyPosition, false)
        }
    }

    /**
     * Takes a section list index and maps it to 0 when there is no adapter.
     * currentStoryPagePosition is updated before setCurrentItem, so when the still-registered
     * callback fires, it finds no position change, skips swipeToSelectStory and only refreshes the
     * page; the selection goes to the view model instead.
     */
    fun showSelectedStory(position: Int) {
        // A pager position, mapped from the section list index.
        val storyPosition = storyPagerAdapter?.getPositionOfStoryByIndexKey(position) ?: 0

        if (currentStoryPagePosition != storyPosition) {
            val news = storyPagerAdapter?.newsList?.get(storyPosition)

            sectionListPosition = position
            sharedStoryDetailsViewModel.selectStory(news)
            storyPagerAdapter?.getRegisteredFragment(currentStoryPagePosition)?.pauseWebView()
            currentStoryPagePosition = storyPosition
        }
        requireView().findViewById<ViewPager2>(R.id.storyViewPager).setCurrentItem(storyPosition, false)
    }

    /**
     * Shares the story on the current page only when the activity exists and the page fragment has
     * a current story, and does so inside runWithNews; section and title are cast to String at the
     * call.
     */
    private fun shareStory() {
        view?.findViewById<ViewPager2>(R.id.storyViewPager)?.let { storyViewPager ->
            val viewPagerPosition = storyViewPager.currentItem
            val currentStoryFragment =
                storyPagerAdapter?.getRegisteredFragment(viewPagerPosition)

            val storyUrl = currentStoryFragment?.storyUrl
            val storyTitle = currentStoryFragment?.storyTitle
            val storySection = currentStoryFragment?.showsInSection
            val storyId = currentStoryFragment?.storyId
            val storyByline = currentStoryFragment?.byline

            // Without a registered fragment the id and byline are empty, and nothing is shared.
            val kvContentIds = hashMapOf(
                "appstoryid" to storyId.orEmpty(),
                "appcontentsource" to storyByline.orEmpty()
            )

            activity?.let {activity ->
                currentStoryFragment?.currentStory?.let { currentStory ->
                    sharedStoryDetailsViewModel.runWithNews(currentStory) {
                        AndroidCommons.shareStory(
                            activity,
                            text = "$storyTitle\n\n$storyUrl",
                            currentSectionTitle = storySection as String,
                            storyTitle = storyTitle as String,
                            params = kvContentIds
                        )
                    }
                }
            }
        }
    }

    // Opens the comments for the story on the current page
    fun showFacebookComments() {
        // The article id comes from the companion currentNewsId, and the section comes from the
        // News rather than from the page fragment.
        activity?.let {activity ->
            val viewPagerPosition = requireView().findViewById<ViewPager2>(R.id.storyViewPager).currentItem
            val currentStoryFragment =
                storyPagerAdapter?.getRegisteredFragment(viewPagerPosition)
            currentStoryFragment?.let {currentFragment ->
                currentFragment.currentStory?.let {news ->
                    sharedStoryDetailsViewModel.runWithNews(news) {
                        val storyUrl = currentFragment.storyUrl
                        val storySection = news.showsInSection
                        val storyTitle = currentFragment.storyTitle
                        val articleId = currentNewsId ?: ""

                        // The byline is built from the News with two localized strings, not read
                        // from the fragment's byline field.
                        val rawByline =
                            StoryDetailBaseUI.byLineText(
                                news,
                                this.getString(R.string.image_byline),
                                this.getString(R.string.image_byline_and)
                            )

                        StoryDetailBaseUI.openComments(
                            activity,
                            storyUrl,
                            storySection,
                            storyTitle,
                            articleId,
                            rawByline
                        )
                    }
                }
            }
        }
    }

    //Method to show next story in page view
    fun showNextStory() {
        // Marks the page change as coming from the next story footer for swipeToSelectStory()
        isOpenFromNextStoryFooter = true
        // Advances one page with smooth scrolling. On the last page ViewPager2 clamps the target,
        // so no selection happens and the footer flag stays set until the next page is selected.
        val currentStoryItem = requireView().findViewById<ViewPager2>(R.id.storyViewPager)
        requireView().findViewById<ViewPager2>(R.id.storyViewPager)
            .setCurrentItem(currentStoryItem.currentItem + 1, true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a tablet in landscape reports the current page, with NAVIGATION as the mode.
        if (isTablet() && isLandscape()) {
            val pager = requireView().findViewById<ViewPager2>(R.id.storyViewPager)
            trackStorySelected(pager!!.currentItem, OmnitureService.AppNav.NAVIGATION)
        }
    }

    /**
     * Does nothing when the page has no registered fragment or that fragment has no current story.
     */
    private fun trackStorySelected(position: Int, navMode: OmnitureService.AppNav) {
        val storyDetailFragment = storyPagerAdapter?.getRegisteredFragment(position)
        val currentNews = storyDetailFragment?.currentStory

        if (currentNews != null) {
            listener?.trackStorySelected(
                currentNews,
                navMode,
                storyDetailFragment.storyDetailState,
                storyDetailFragment.byline
            )
        }
    }

    fun updateCurrentItem(listPosition: Int) {
        // Moving to the index already shown is ignored, so repeated calls do not move the pager.
        if (sectionListPosition == listPosition) {
            return
        }

        sectionListPosition = listPosition

        // The callback is removed during the jump so that this externally driven move does not
        // report back through swipeToSelectStory. The page left is paused, and the one jumped to
        // is refreshed by hand and becomes currentStoryPagePosition.
        onPageChangeListener?.let { onPageChangeListener ->
            requireView().findViewById<ViewPager2>(R.id.storyViewPager)
                ?.unregisterOnPageChangeCallback(onPageChangeListener)

            storyPagerAdapter?.let { storyPagerAdapter ->
                requireView().findViewById<ViewPager2>(R.id.storyViewPager)
                    ?.setCurrentItem(
                        storyPagerAdapter.getPositionOfStoryByIndexKey(listPosition)
                    )
            }

            // ViewPager2 updates currentItem as soon as setCurrentItem is called, so this already
            // reads the target page even while a smooth scroll is still running.
            val viewPagerPosition = requireView().findViewById<ViewPager2>(R.id.storyViewPager).currentItem
            if (currentStoryPagePosition != viewPagerPosition) {
                storyPagerAdapter?.getRegisteredFragment(currentStoryPagePosition)?.pauseWebView()
                currentStoryPagePosition = viewPagerPosition
            }
            updateCurrentStoryView(viewPagerPosition)

            requireView().findViewById<ViewPager2>(R.id.storyViewPager)
                ?.registerOnPageChangeCallback(onPageChangeListener)
        }
    }

    /**
     * Refreshes the given page in order: its web view is resumed, the story is reloaded, then its
     * margins are updated.
     */
    private fun updateCurrentStoryView(position: Int) {
        // Clear the comment button's action view before refreshing the story
        requireView().findViewById<Toolbar>(R.id.articleHeader)?.menu?.findItem(R.id.articleCommentBtn)?.actionView =
            null

        val currentStoryFragment =
            storyPagerAdapter?.getRegisteredFragment(position)

        currentStoryFragment?.resumeWebView()
        currentStoryFragment?.reloadStory()
        currentStoryFragment?.updateMargins()
    }

    /**
     * Passes the list to the adapter and does nothing when there is no adapter; newsList itself is
     * not changed.
     */
    fun updateNewsList(updatedList: List<Any>) {
        storyPagerAdapter?.updateNewsList(updatedList)
    }

    /**
     * Refreshes the current page's fragment directly, then asks the adapter to update timestamps
     * across its pages.
     */
    fun updateTimestamps() {
        storyPagerAdapter?.getRegisteredFragment(requireView().findViewById<ViewPager2>(R.id.storyViewPager)!!.currentItem)
            ?.updateTimeStamp()

        storyPagerAdapter?.updateTimeStamps()
    }

    fun getCurrentStory(): News? {
        // A pager position indexes the adapter's stories. Without an adapter, the section list
        // index is read from newsList; a non-News item or an index out of range gives null.
        val position = storyPagerAdapter?.getPositionOfStoryByIndexKey(sectionListPosition)
            ?: return newsList.getOrNull(sectionListPosition) as? News
        return storyPagerAdapter?.newsList?.getOrNull(position)
    }

    /**
     * Maps sectionListPosition to a pager position and returns the fragment registered there,
     * which is null when that page has no registered fragment.
     */
    fun getCurrentNewsFragment(): StoryDetailFragment? {
        val position = storyPagerAdapter?.getPositionOfStoryByIndexKey(sectionListPosition)
        return storyPagerAdapter?.getRegisteredFragment(position!!)
    }

}
