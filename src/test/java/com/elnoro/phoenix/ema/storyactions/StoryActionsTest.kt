/*
 * Opens a story page of StoryDetailActivity under Robolectric against a local Backend, then checks
 * what its share and comment buttons, its main stage, its series sheet and the links in its
 * article body start. Every test goes through openStory. It fetches the story through the
 * NewsService in the global Koin context, hands it to the activity through the static
 * newsWithAdsList and as intent extras, builds the activity and settles the main looper. A test
 * then taps a view or calls the page's WebViewClient, and pops the started Intent with next(), or
 * builds the target activity from it with start() when it follows the launch further. Results are
 * also read from the backend's request log and from log lines under the tracking service's tag.
 */
package com.elnoro.phoenix.ema.storyactions

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elnoro.phoenix.ema.AppStart
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.view.FacebookCommentsActivity
import com.elnoro.phoenix.ema.view.PhotoViewerActivity
import com.elnoro.phoenix.ema.view.fragment.SeriesToutBottomSheetFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailFragment
import com.kansascity.trueblue.R
import io.reactivex.schedulers.Schedulers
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import stub.backend.Backend

/** The actions of a story page, from the page StoryDetailActivity shows as the section front opens it. */
@RunWith(RobolectricTestRunner::class)

class StoryActionsTest {

    /**
     * One Backend per test, since JUnit makes a new instance of the class for each test method; it
     * is started in startBackend and stopped in tearDown.
     */
    private val backend = Backend()
    /**
     * Kept from openStory so a test can later pause and resume the same activity, as the links
     * test does.
     */
    private lateinit var controller: ActivityController<StoryDetailActivity>
    /**
     * A getter, so each use reads the current Robolectric application rather than one captured
     * when the instance was made.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend.start()
    }

    @After
    fun tearDown() {
        // The backend stops first, then shared static state is cleared: the sections map is
        // emptied and the global Koin context is stopped, so nothing one test left there reaches
        // the next.
        backend.stop()
        PhoenixApplication.sections = emptyMap()
        stopKoin()
    }

    /**
     * Blocks the test thread until the NewsService emits its first News for the id and section;
     * subscribing on the io scheduler keeps the fetch off the main looper, and blockingFirst
     * throws if the stream completes with no item.
     */
    private fun news(id: String, section: String): News =
        KoinContextHandler.get().get<NewsService>().findNewsByStoryId(id, section).subscribeOn(Schedulers.io()).blockingFirst()

    /** The story page as StoryDetailActivity.launchForResult opens it. */
    private fun openStory(id: String, section: String): StoryDetailActivity {
        val news = news(id, section)
        // The activity takes its story list from this static field, so it must be set before the
        // activity is built; the extras below point at index 0 of this one-item list.
        StoryDetailActivity.newsWithAdsList = listOf(news)
        val intent = Intent(app, StoryDetailActivity::class.java)
            .putExtra("current_story_key", news).putExtra("section_title_key", section).putExtra("news_index_key", 0)
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(StoryDetailActivity::class.java, intent).setup()
        // Clearing the started-activity queue after settling drops anything launched while the
        // page opened, so next() later returns only what the test's own taps start.
        return controller.get().also { AppStart.settle(); shadowOf(it).clearNextStartedActivities() }
    }

    /**
     * Throws unless exactly one pager fragment is attached; the fragment registered at position 0
     * is the page of the single story handed over in openStory.
     */
    private fun StoryDetailActivity.page(): StoryDetailFragment =
        supportFragmentManager.fragments.filterIsInstance<StoryDetailViewPagerFragment>().single().storyPagerAdapter!!.getRegisteredFragment(0)!!

    private fun StoryDetailActivity.toolbar() = findViewById<Toolbar>(R.id.articleHeader)

    /**
     * Each call removes the intent it returns from the shadow's queue, so a second call sees the
     * next launch or null.
     */
    private fun Activity.next(): Intent? = shadowOf(this).nextStartedActivity

    /**
     * True if any message logged under that tag contains the text anywhere, so a short event name
     * also matches a longer message.
     */
    private fun tracked(text: String) = ShadowLog.getLogsForTag("OmnitureService").any { it.msg.contains(text) }

    /**
     * Robolectric only records a started intent, so a test that follows one builds the target
     * activity from it here and settles for 1500 ms.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { AppStart.settle(1500) }

    /** An installed app answering the intent filter. */
    private fun install(pkg: String, filter: IntentFilter) {
        // The shadow package manager knows no apps by default; this adds an activity named after
        // the package.
        val component = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        // CATEGORY_DEFAULT is added because an implicit intent passed to startActivity only
        // resolves to activities whose filter declares it.
        shadowOf(app.packageManager).addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @Test
    fun shareOpensAChooserWithTheStoryAndThePickedAppIsTrackedAndLaunched() {
        // With one installed app answering plain-text sends, the chooser can offer exactly one
        // initial intent.
        install("com.twitter.android", IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain") })
        val activity = openStory("1001", "Top Stories")
        // Runs the share item as if it were picked from the toolbar menu.
        activity.toolbar().menu.performIdentifierAction(R.id.articleShareBtn, 0)
        AppStart.settle(1000)
        // The chooser is started for a result; 200 is the request code its result must carry back.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(200, chooser.requestCode)
        assertEquals(Intent.ACTION_PICK_ACTIVITY, chooser.intent.action)
        // The chooser is a pick-activity intent, so the share intent travels inside it as
        // EXTRA_INTENT rather than being the launched intent.
        val share = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the story title, a blank line, then the story's web address.
        assertEquals("City council approves \$48 million riverfront plan\n\nhttps://www.newsapp.example/top/article1001.html",
            share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("com.twitter.android", chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!
            .map { (it as Intent).`package` }.single())

        // The picked result is the share intent aimed at the installed app's component, delivered
        // to the activity's onActivityResult with RESULT_OK.
        val picked = Intent(share).setComponent(ComponentName("com.twitter.android", "com.twitter.android.Main"))
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked)
        assertTrue(tracked("trackAppShare") && tracked("Share Twitter"))
        // After tracking the pick, the activity starts the picked app itself.
        assertEquals("com.twitter.android", activity.next()!!.component!!.packageName)
    }

    @Test
    fun theCommentCountShowsAsABadgeThatOpensTheCommentsPage() {
        val activity = openStory("1001", "Top Stories")
        // The comment item uses a custom action view, so both the count and the click go through
        // that view and not the menu item.
        val badge = activity.toolbar().menu.findItem(R.id.articleCommentBtn).actionView!!
        assertEquals("9+", badge.findViewById<TextView>(R.id.numberOfFacebookComments).text.toString()) // 12 comments
        badge.performClick()
        AppStart.settle(1000)
        val comments = start(FacebookCommentsActivity::class.java, activity.next()!!)
        // The comments WebView is the first child of the content frame; its last loaded URL is the
        // comments plugin page for the story.
        val url = shadowOf(comments.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl
        // The story's web address is the href parameter, percent-encoded: ":" becomes %3A and each
        // "/" becomes %2F.
        assertEquals("https://m.facebook.com/plugins/comments.php?href=https%3A%2F%2Fwww.newsapp.example%2Ftop%2Farticle1001.html", url)
    }

    @Test
    fun theMainStageOfAGalleryStoryOpensItsPhotosWithCaptionsThatToggle() {
        val activity = openStory("4101", "Gallery")
        // For a gallery story the tap first fetches the gallery by id, as the request check below
        // shows, before starting the viewer.
        activity.page().requireView().findViewById<View>(R.id.mainStageAreaView).performClick()
        AppStart.settle(1500)
        val viewerIntent = activity.next()!!
        assertTrue(backend.requests.contains("/mobile-api/v1/publications/g-4101"))
        val viewer = start(PhotoViewerActivity::class.java, viewerIntent)
        assertEquals(4, viewer.findViewById<ViewPager>(R.id.photoViewPager).adapter!!.count)
        val page = viewer.supportFragmentManager.fragments.first().requireView()
        assertEquals("1 of 4", page.findViewById<TextView>(R.id.photosCounter).text.toString())
        // The caption ends with the photographer and the credit in parentheses, split by " | ".
        assertEquals("Crowds at Riverfest, photo 1 of 4. (Jo Park | Star staff)", page.findViewById<TextView>(R.id.captionsTextView).text.toString())
        assertNull(page.findViewById<View>(R.id.gallery_placeholder)) // the image loaded
        // Tapping the toggle expands the caption: its label changes and maxLines becomes
        // Int.MAX_VALUE, which TextView treats as no limit.
        page.findViewById<TextView>(R.id.toggleCaptionsTextView).performClick()
        assertEquals("Show less", page.findViewById<TextView>(R.id.toggleCaptionsTextView).text.toString())
        assertEquals(Int.MAX_VALUE, page.findViewById<TextView>(R.id.captionsTextView).maxLines)

        // A second tap reads the stored gallery.
        activity.page().requireView().findViewById<View>(R.id.mainStageAreaView).performClick()
        AppStart.settle(1500)
        // Both taps hand the viewer equal lead items, compared after passing through the intent as
        // serialized extras.
        assertEquals(viewerIntent.getSerializableExtra("leadItem"), activity.next()!!.getSerializableExtra("leadItem"))
        // A single gallery request across both taps shows the second tap did not fetch again.
        assertEquals(1, backend.requests.count { it == "/mobile-api/v1/publications/g-4101" })
    }

    @Test
    fun theMainStageOfAStoryOpensItsLeadPhoto() {
        val activity = openStory("1001", "Top Stories")
        activity.page().requireView().findViewById<View>(R.id.mainStageAreaView).performClick()
        AppStart.settle(1500)
        val viewer = start(PhotoViewerActivity::class.java, activity.next()!!)
        assertEquals(1, viewer.findViewById<ViewPager>(R.id.photoViewPager).adapter!!.count)
        val page = viewer.supportFragmentManager.fragments.first().requireView()
        assertTrue(page.findViewById<TextView>(R.id.captionsTextView).text.startsWith("The riverfront near the old grain elevators."))
    }

    @Test
    fun theSeriesSheetListsTheSeriesAndOpensAPickedStoryAlone() {
        val activity = openStory("1001", "Top Stories")
        // The sheet is a bottom sheet dialog, so its views live in the dialog window's decor view
        // and not in the activity's view tree.
        fun openSheet(): View {
            activity.page().requireView().findViewById<View>(R.id.showMoreStoriesButton).performClick()
            AppStart.settle(2000)
            return (activity.supportFragmentManager.findFragmentByTag("TOUT_FRAGMENT_TAG") as SeriesToutBottomSheetFragment).dialog!!.window!!.decorView
        }
        // Reads only the rows the RecyclerView has attached as children, which here covers all
        // three rows of the series.
        fun rows(sheet: View) = sheet.findViewById<RecyclerView>(R.id.seriesToutList).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }
        }
        // A hidden marker counts as an empty string, so the lists below show which rows carry
        // none.
        fun marker(row: View) = row.findViewById<TextView>(R.id.seriesToutMarker).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

        var sheet = openSheet()
        assertEquals("Rebuilding the Riverfront", sheet.findViewById<TextView>(R.id.seriesToutSheetTitle).text.toString())
        // Three rows in order: a plain story, a story marked for subscribers only, and the story
        // open now.
        assertEquals(listOf("", "Subscriber only", "Now reading"), rows(sheet).map { marker(it) })
        rows(sheet)[0].performClick()
        AppStart.settle(500)
        val opened = activity.next()!!
        assertEquals(StoryDetailActivity::class.java.name, opened.component!!.className)
        // The picked story opens by id in a new StoryDetailActivity, shown alone rather than
        // inside a list, and the sheet is dismissed.
        assertEquals("2101", opened.getStringExtra("load_news_id_key"))
        assertTrue(opened.getBooleanExtra("is_single_story", false))
        assertNull(activity.supportFragmentManager.findFragmentByTag("TOUT_FRAGMENT_TAG"))

        sheet = openSheet()
        // Reopened, the sheet marks the story just visited as read.
        assertEquals("Read", marker(rows(sheet)[0]))
        sheet.findViewById<View>(R.id.seriesToutClose).performClick()
        AppStart.settle(500)
        assertNull(activity.supportFragmentManager.findFragmentByTag("TOUT_FRAGMENT_TAG"))
        assertTrue(tracked("Series List Closed"))
    }

    @Test
    fun theMainStageOfAVideoStoryOpensThePlayerWhichTracksPlay() {
        val activity = openStory("1003", "Top Stories")
        activity.page().requireView().findViewById<View>(R.id.mainStageAreaView).performClick()
        AppStart.settle(1000)
        val intent = activity.next()!!
        assertEquals(VideoPlayerActivity::class.java.name, intent.component!!.className)
        // The player receives the story's video as its lead item.
        assertEquals("video-1003", (intent.getSerializableExtra("leadItem") as LeadItem).id)
        start(VideoPlayerActivity::class.java, intent)
        assertTrue(tracked("Video Play"))
    }

    @Test
    fun linksInTheArticleOpenTheirAppsOneAtATime() {
        // One app answers https views and one answers tel dials, so those taps resolve to an app.
        install("org.example.browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        install("org.example.dialer", IntentFilter(Intent.ACTION_DIAL).apply { addDataScheme("tel") })
        val activity = openStory("1001", "Top Stories")
        val webView = activity.page().requireView().findViewById<WebView>(R.id.newsContentWebView)
        // Calls the page's WebViewClient with the URL as a link tap would, then returns the intent
        // it started, or null if none.
        fun tap(url: String): Intent? {
            shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
            AppStart.settle(300)
            return activity.next()
        }
        // Pausing and resuming the page simulates coming back from the opened app; only after this
        // does a following tap start anything, as the null for the first tel tap shows.
        fun backToThePage() = controller.pause().resume()

        val browser = tap("https://www.example.org/report.html")!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.example.org/report.html", browser.dataString)
        // Opening an outside link is logged.
        assertTrue(tracked("appexternallink"))
        assertNull(tap("tel:5550100")) // the first link is still pending
        backToThePage()

        assertEquals(Intent.ACTION_DIAL, tap("tel:5550100")!!.action)
        backToThePage()
        val mail = tap("mailto:hoteldesk@example.com")!!
        // A mailto link is wrapped in a chooser, with the mail intent as EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, mail.action)
        assertEquals("mailto:hoteldesk@example.com", mail.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        backToThePage()
        // A localhost link with a picture path opens the photo viewer with a one-item list, whose
        // lead item id is the number after "picture".
        val picture = tap("http://localhost/picture51001")!!
        assertEquals(PhotoViewerActivity::class.java.name, picture.component!!.className)
        assertEquals(listOf("51001"), (picture.getSerializableExtra("leadItem") as List<*>).map { (it as LeadItem).id })
        backToThePage()
        // The same path word on another host is an ordinary link and goes to the browser app.
        assertEquals("https://www.example.org/pictures.html", tap("https://www.example.org/pictures.html")!!.dataString)
        backToThePage()
        // A localhost link ending in "-videoIngest" opens the player, with the id taken from
        // before that suffix.
        val video = tap("http://localhost/61001-videoIngest")!!
        assertEquals(VideoPlayerActivity::class.java.name, video.component!!.className)
        assertEquals("61001", (video.getSerializableExtra("leadItem") as LeadItem).id)
    }
}
