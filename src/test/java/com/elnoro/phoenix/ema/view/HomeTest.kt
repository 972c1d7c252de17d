/*
 * Drives the home screen end to end under Robolectric against the local stub backend. Each test
 * launches through LaunchActivity as a returning user and builds HomeActivity from the intent the
 * launch started. It then inspects the pager, the section rows, the ad containers or the offline
 * panel. The backend starts before and stops after every test. Teardown also resets
 * PublisherAdView.fill and PhoenixApplication.sections, which are reached through the class and
 * would otherwise carry over, and stops Koin. Tests that need a failing server point the backend
 * property at a local port where nothing listens.
 */
package com.elnoro.phoenix.ema.view

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elnoro.phoenix.ema.AppStart
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.SimpleItem
import com.elnoro.phoenix.ema.repository.config.ServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.services.SectionAdViewCache
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.view.fragment.BaseSectionFragment
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.SectionItemsAdapter
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.kansascity.trueblue.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import stub.backend.Backend
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val backend = Backend()

    @Before
    fun startBackend() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.stop()
        // Decides in these tests whether an ad request fills; reset so the next test starts with
        // no fill again.
        PublisherAdView.fill = false
        // Cleared so no section list from this test is seen by the next one.
        PhoenixApplication.sections = emptyMap()
        stopKoin()
    }

    /** A returning user's launch, which loads the config's sections and opens home; beforeHome runs in between. */
    private fun home(link: String? = null, beforeHome: () -> Unit = {}): HomeActivity {
        // Marking onboarding as seen and storing the current version code is what makes this
        // launch a returning user's.
        AndroidCommons.saveOnboardingScreen(RuntimeEnvironment.getApplication(), true)
        AndroidCommons.saveAppVersionCode(RuntimeEnvironment.getApplication())
        // A null link leaves the intent's data null; a given link arrives as the launch intent's
        // data, as a deep link would.
        val intent = Intent(RuntimeEnvironment.getApplication(), LaunchActivity::class.java).setData(link?.let { Uri.parse(it) })
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get().also { AppStart.settle() }
        beforeHome()
        // Built from the intent the launch activity actually started, so whatever the launch put
        // in it reaches home.
        return Robolectric.buildActivity(HomeActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
            .also { AppStart.settle(1500) }
    }

    /**
     * The page on screen is the section fragment whose section name equals
     * PhoenixApplication.sectionName; first() throws if no such fragment is attached.
     */
    private fun HomeActivity.page(): BaseSectionFragment = supportFragmentManager.fragments
        .filterIsInstance<BaseSectionFragment>().first { it.section.name == PhoenixApplication.sectionName }

    /**
     * The section fragment's root view is its RecyclerView of rows.
     */
    private fun HomeActivity.rows(): RecyclerView = page().view as RecyclerView

    private fun HomeActivity.texts(id: Int): List<String> = AppStart.visibleTexts(findViewById(id))

    /**
     * Taps the centre of a row with a down and an up event 50 ms apart, so the list's own touch
     * handling decides what happens. Calling a click listener directly would skip that. The row
     * must already be laid out, or the !! throws.
     */
    private fun RecyclerView.tap(position: Int) {
        val row = findViewHolderForAdapterPosition(position)!!.itemView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun homeShowsTheSectionsAsPagesAndATapOpensTheStory() {
        val activity = home()
        val pager = activity.findViewById<ViewPager2>(R.id.homeViewPager)
        assertEquals(4, pager.adapter!!.itemCount)
        assertEquals("Top Stories", PhoenixApplication.sectionName)
        assertEquals(listOf("Top Stories", "City council approves \$48 million riverfront plan", "Top Stories"),
            activity.texts(R.id.homeViewPager).take(3))

        // Row 0 is the section header and row 1 the first story. Tapping it starts the detail
        // screen for result with request code 10, with the story as a serializable extra and its
        // index 1.
        activity.rows().tap(1)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(StoryDetailActivity::class.java.name, started.intent.component!!.className)
        assertEquals(10, started.requestCode)
        assertEquals("1001", (started.intent.getSerializableExtra("current_story_key") as News).id)
        assertEquals(1, started.intent.getIntExtra("news_index_key", -1))

        // The last row leads to the next section; Sports lists its sub-section under a header of its own.
        val rows = activity.rows()
        // The last row is scrolled into view first so it has a view holder for tap to use.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        AppStart.settle(200)
        rows.tap(rows.adapter!!.itemCount - 1)
        AppStart.settle(1000)
        // Tapping that last row has moved the pager on to page 1, the next section.
        assertEquals(1, pager.currentItem)
        // Jumping to page 2 without animation selects Sports. Its adapter holds the headers as
        // SimpleItem entries and the stories as News.
        pager.setCurrentItem(2, false)
        AppStart.settle(1500)
        assertEquals("Sports", PhoenixApplication.sectionName)
        val items = (activity.rows().adapter as SectionItemsAdapter).items
        assertEquals(listOf("Sports", "High School Sports", "Gallery"), items.filterIsInstance<SimpleItem>().map { it.title })
        assertEquals("Player of the week: Maya Chen", items.filterIsInstance<News>().last().title)
    }

    @Test
    fun aLaunchLinkToAStoryOpensThatStoryAlone() {
        // A launch link to a story makes home start the detail screen at once for story 1001,
        // flagged as a single story.
        val activity = home("https://www.newsapp.example/top/article1001.html")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(StoryDetailActivity::class.java.name, started.intent.component!!.className)
        assertEquals("1001", (started.intent.getSerializableExtra("current_story_key") as News).id)
        assertTrue(started.intent.getBooleanExtra("is_single_story", false))
    }

    @Test
    fun theActionBarMenuOpensSettings() {
        val activity = home()
        // The shadow holds the menu the activity created; performIdentifierAction runs the item's
        // handler as a tap on it would.
        val menu = shadowOf(activity).optionsMenu
        assertEquals("Settings", menu.getItem(0).title)
        menu.performIdentifierAction(menu.getItem(0).itemId, 0)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theAdhesionAdShowsWhenAdsAreEnabledAndOnNoSectionWhenTheConfigDisablesThem() {
        val enabled = home()
        // With ads enabled, the adhesion container's first child is the ad view built for the
        // phone ad unit.
        assertEquals("/1000/newsapp/phone", (enabled.findViewById<LinearLayout>(R.id.homeAdhesionAdsContainer).getChildAt(0) as PublisherAdView).adUnitId)

        val disabled = home {
            // Between launch and home, the fetched config is saved back with ads disabled so home
            // reads that copy. The save runs on its own thread and is joined, so it has finished
            // before home is built.
            val config = KoinContextHandler.get().get<ServerConfigApiRepository>().fetchServerConfig().blockingFirst()
            thread { KoinContextHandler.get().get<ServerConfigDatabaseRepositoryCommand>().saveServerConfig(config.copy(ads = config.ads!!.copy(enabled = false))) }.join()
        }
        val container = disabled.findViewById<LinearLayout>(R.id.homeAdhesionAdsContainer)
        assertEquals(0, container.childCount)
        // Changing page must not add an adhesion ad either, so the container is checked again
        // after the switch.
        disabled.findViewById<ViewPager2>(R.id.homeViewPager).setCurrentItem(1, false)
        AppStart.settle(1000)
        assertEquals(0, container.childCount)
    }

    @Test
    fun theOfflinePanelShowsNoNetworkWithCloseAndAnotherErrorWithRetryWhichReloads() {
        // The section's stories fail: the backend is unreachable once the launch has loaded the sections.
        val down = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}"
        // Switched only after the launch, so the sections are known but their stories cannot load.
        val activity = home { System.setProperty(Backend.PROPERTY, down) }
        val panel = activity.findViewById<View>(R.id.noConnectionView)
        val retry = activity.findViewById<View>(R.id.noConnectionRetryButton)
        val close = activity.findViewById<View>(R.id.noConnectionCloseButton)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(listOf(activity.getString(R.string.generic_error_message)), activity.texts(R.id.noConnectionView))
        // A general error shows the generic message with retry visible and close hidden.
        assertEquals(View.VISIBLE to View.GONE, retry.visibility to close.visibility)
        // One readable band: the message has room beside retry, which keeps to the end.
        val message = activity.findViewById<View>(R.id.noConnectionTextView)
        // For example, with retry 48 px high the panel must stay under 144 px, and retry's right
        // edge must lie past half the panel's width.
        assertTrue(message.width > 0 && panel.height < 3 * retry.height && retry.right > panel.width / 2)

        // The app is pointed back at the running backend before retry, so the reload succeeds and
        // the panel hides.
        System.setProperty(Backend.PROPERTY, backend.url)
        retry.performClick()
        AppStart.settle(1500)
        assertEquals(View.GONE, panel.visibility)
        assertTrue(activity.texts(R.id.homeViewPager).contains("City council approves \$48 million riverfront plan"))

        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // Losing the active network through every registered callback switches the panel to the
        // no-connection message, with close shown instead of retry.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        AppStart.settle(200)
        assertEquals(listOf(activity.getString(R.string.no_connection_message)), activity.texts(R.id.noConnectionView))
        assertEquals(View.GONE to View.VISIBLE, retry.visibility to close.visibility)
        close.performClick()
        assertEquals(View.GONE, panel.visibility)

        // Wifi and cellular both up, then wifi drops: cellular keeps the reader online.
        val (wifi, cellular) = ShadowNetwork.newInstance(100) to ShadowNetwork.newInstance(101)
        // The network ids 100 and 101 only need to differ, so that the loss of wifi is not taken
        // for the loss of cellular.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(wifi); it.onAvailable(cellular); it.onLost(wifi) }
        AppStart.settle(1500)
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun sectionFrontsLoadedOnceShowOnTheNextStartWithTheServerDown() {
        // First start: opening page 1 as well as Top Stories loads both section fronts while the
        // server is up.
        home().findViewById<ViewPager2>(R.id.homeViewPager).setCurrentItem(1, false)
        AppStart.settle(1500)
        System.setProperty(Backend.PROPERTY, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        val activity = home()
        // On the second start with the server unreachable, no offline panel shows and both fronts
        // still list their stories, which the first start loaded.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noConnectionView).visibility)
        assertTrue(AppStart.visibleTexts(activity.rows()).contains("City council approves \$48 million riverfront plan"))
        activity.findViewById<ViewPager2>(R.id.homeViewPager).setCurrentItem(1, false)
        AppStart.settle(1500)
        assertTrue(AppStart.visibleTexts(activity.rows()).contains("How the 1993 flood changed the river"))
    }

    @Test
    fun inFeedAdsShowWhenLoadedAndAFailedPositionIsNotRequestedAgain() {
        // Top Stories' ad (row 3, after the second story) fails: no fill.
        val activity = home()
        // The cache keys ad views by section name and then row position. The test expects the
        // failed row 3 to be present as a key with a null value.
        val cache = KoinContextHandler.get().get<SectionAdViewCache>()
        assertTrue(cache.adViews["Top Stories"]!!.containsKey(3))
        assertNull(cache.adViews["Top Stories"]!![3])
        // Bound again, the row asks the cache, which makes no new request (that would give a new view): the row is empty.
        val holder = activity.rows().findViewHolderForAdapterPosition(3)!!
        val row = holder.itemView as RelativeLayout
        // Binding row 3 again must leave the row empty and the entry still null, since a new
        // request would have stored a new view.
        activity.rows().adapter!!.bindViewHolder(holder, 3)
        assertEquals(0, row.childCount)
        assertNull(cache.adViews["Top Stories"]!![3])

        // Local News' ad loads and shows in its row.
        PublisherAdView.fill = true
        activity.findViewById<ViewPager2>(R.id.homeViewPager).setCurrentItem(1, false)
        AppStart.settle(1500)
        val ad = (activity.rows().findViewHolderForAdapterPosition(3)!!.itemView as RelativeLayout).getChildAt(0)
        // The row holds the very view kept in the cache (identity, not equality), placed with a
        // top margin of the 32dp dimension.
        assertTrue(ad === cache.adViews["Local News"]!![3])
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.common_32dp_dimen), (ad.layoutParams as RelativeLayout.LayoutParams).topMargin)
    }
}
