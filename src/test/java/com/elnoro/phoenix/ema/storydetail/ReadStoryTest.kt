/*
 * Checks how StoryDetailActivity shows stories under Robolectric: the header, the HTML body built
 * from a story's content, inner and adhesion ads, paging by swipe and by footer, the result sent
 * back, the minute-tick timestamp and a story loaded by id. Most tests go through open(). It reads
 * the ads config through the SectionService in Koin, launches with
 * StoryDetailActivity.launchForResult from a plain caller activity and builds the activity from
 * the intent the caller recorded. The story list may hold non-News entries such as "ad", which
 * take a list index but get no pager page, so after one of them pager positions and list indexes
 * differ. tearDown resets the static ad fill flag, the sections map, Koin and the backend.
 */
package com.elnoro.phoenix.ema.storydetail

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import com.elnoro.phoenix.ema.AppStart
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineFactoids
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineNumberSets
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineQuotes
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.Set
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.kansascity.trueblue.R
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import stub.backend.Backend

@RunWith(RobolectricTestRunner::class)
class ReadStoryTest {

    /**
     * Started as the field is made, once per test instance.
     */
    private val backend = Backend().start()

    @After
    fun tearDown() {
        // PublisherAdView.fill is static and one test sets it, so it is reset here to keep it out
        // of later tests.
        PublisherAdView.fill = false
        PhoenixApplication.sections = emptyMap()
        stopKoin()
        backend.stop()
    }

    /**
     * Seconds, not milliseconds, five minutes back: a clock at 1_000_000 ms gives 1_000 − 300 =
     * 700. The header then reads "5 minutes ago".
     */
    private val fiveMinutesAgo = (System.currentTimeMillis() / 1000 - 300).toInt()

    /**
     * Nine paragraphs, then HTML-comment placeholders naming a factoid, a quote and a number set
     * by id, a table and three asset placeholders; each id matches an entry in the lists below,
     * and the body test checks that each one is filled in.
     */
    private val first = News(
        id = "1", title = "Council votes", sectionName = "top", topic = "Politics", writers = listOf("Ann Lee"),
        credit = "Staff", modifiedDate = fiveMinutesAgo,
        content = (1..9).joinToString("") { "<p>Paragraph $it.</p>" } +
            "<p><!-- %highline_factoid:f1; hidden=\"1\"% --></p><p><!-- %highline_quote:q1; hidden=\"1\"% --></p>" +
            "<p><!-- %highline_number:n1; hidden=\"1\"% --></p><table><tr><td>Ward 1</td></tr></table>" +
            "<p><!-- %asset:11; alt=\"The hall\"% --></p><p><!-- %asset:12% --></p><p><!-- %asset:13% --></p>",
        highlineFactoids = listOf(HighlineFactoids("f1", "Seven of nine voted yes")),
        highlineQuotes = listOf(HighlineQuotes("q1", "A good day", "The mayor")),
        highlineNumberSets = listOf(HighlineNumberSets("n1", listOf(Set("members", "9")))),
        inlineItems = listOf(
            LeadItem(id = "11", url = "http://img.example/hall.jpg", caption = "The hall", photographer = "Bo Day", credit = "The Star"),
            LeadItem(id = "12", title = "The vote", thumbnail = "http://img.example/vote.jpg", assetType = "videoIngest"),
            LeadItem(id = "13", assetType = "socialEmbed", embedCode = "<blockquote>Vote day</blockquote>")
        )
    )
    private val second = News(id = "2", title = "Rain ahead", sectionName = "top", content = "<p>Rain.</p>")
    private val third = News(id = "3", title = "Roads close", sectionName = "top", content = "<p>Roads.</p>")

    /**
     * The default list puts an "ad" entry between the first and the second story, at list index 1.
     */
    private fun open(stories: List<Any> = listOf(first, "ad", second, third)): StoryDetailActivity {
        // The launch has read the config (ads, the market's timezone) before any story opens.
        KoinContextHandler.get().get<SectionService>().getAds().subscribeOn(Schedulers.io()).blockingFirst()
        // A plain caller activity receives the launch, so its shadow holds the intent that
        // launchForResult builds.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The first entry is cast to News and opens first; a list starting with anything else
        // throws a ClassCastException.
        StoryDetailActivity.launchForResult(caller, stories, stories.first() as News, "Top Stories", 0)
        val activity = Robolectric.buildActivity(StoryDetailActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        AppStart.settle()
        return activity
    }

    private val StoryDetailActivity.pager get() = findViewById<ViewPager2>(R.id.storyViewPager)

    private fun StoryDetailActivity.page(): View {
        val pagerFragment = supportFragmentManager.findFragmentById(R.id.storyDetailFragmentContainer) as StoryDetailViewPagerFragment
        // The page is the fragment the adapter registered for the current pager position; !!
        // throws if that page has not been created yet.
        return pagerFragment.storyPagerAdapter!!.getRegisteredFragment(pager.currentItem)!!.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The HTML last passed to the content WebView through loadDataWithBaseURL, that is, the built
     * body.
     */
    private fun View.body() = shadowOf(findViewById<WebView>(R.id.newsContentWebView)).lastLoadDataWithBaseURL.data

    @Test
    fun withAnInterstitialFilledTheSeventhStorySelectedInASectionShowsItAndRecordsTheView() {
        PublisherAdView.fill = true
        val activity = open((1..8).map { News(id = "$it", title = "Story $it", sectionName = "top", content = "<p>$it.</p>") })
        // Counts log lines under that tag that equal "engage view_ad" exactly.
        val viewed = { ShadowLog.getLogsForTag("Apptentive").count { it.msg == "engage view_ad" } }
        (1..7).forEach {
            // The count is still 0 before each of the seven selections, so it becomes 1 only after
            // the seventh; none of the first six selections is recorded.
            assertEquals(0, viewed())
            activity.pager.setCurrentItem(it, false)
            AppStart.settle(500)
        }
        assertEquals(1, viewed())
    }

    @Test
    fun aStoryOpenedFromAListShowsItsHeaderAndItsBuiltBody() {
        val activity = open()
        val page = activity.page()
        // The toolbar shows the section title passed to launchForResult, not the story's section
        // name.
        assertEquals("Top Stories", activity.findViewById<Toolbar>(R.id.articleHeader).title)
        assertEquals("Politics", page.text(R.id.topicTitleTextView))
        assertEquals("Council votes", page.text(R.id.newsTitleTextView))
        // Writers are shown after a "By " prefix.
        assertEquals("By Ann Lee", page.text(R.id.authorNameTextView))
        assertEquals("Staff", page.text(R.id.creditTextView))
        assertEquals("5 minutes ago", page.text(R.id.timeStampTextView))
        val body = page.body()
        assertTrue(body.contains("<div class=\"highline_factoid\">Seven of nine voted yes</div>"))
        // The quote text is upper-cased and followed by its attribution.
        assertTrue(body.contains("<p class=\"highline_quote_text\">A GOOD DAY</p><p class=\"highline_quote_attribution\">The mayor</p>"))
        // The number set puts its value before its description.
        assertTrue(body.contains("<span class=\"highline_number_value\">9</span><span class=\"highline_number_desc\">members</span>"))
        assertTrue(body.contains("<div class=\"story_table\"><table><tr><td>Ward 1</td></tr></table></div>"))
        // The inline image's caption is built as "caption (photographer | credit)".
        assertTrue(body.contains("<img src=\"http://img.example/hall.jpg\"></a><p class=\"caption\">The hall (Bo Day | The Star)</p>"))
        // A videoIngest asset becomes a link to "id-videoIngest" around its thumbnail, with its
        // title as alt text.
        assertTrue(body.contains("<a href=\"12-videoIngest\"><img src=\"http://img.example/vote.jpg\" alt=\"The vote\"></a>"))
        // A socialEmbed asset's embed code is placed unchanged inside a div.
        assertTrue(body.contains("<div class=\"inline_embed\"><blockquote>Vote day</blockquote></div>"))
        // On a phone the inner ads follow the 4th and the 8th paragraph.
        assertTrue(body.contains("<p>Paragraph 4.</p><div class=\"innerAds\" id=\"div-gpt-ad-12345-1\"></div><p>Paragraph 5.</p>"))
        assertTrue(body.contains("<p>Paragraph 8.</p><div class=\"innerAds\" id=\"div-gpt-ad-12345-2\"></div><p>Paragraph 9.</p>"))
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun onATabletTheBodyHasNoInnerAds() {
        val body = open().page().body()
        assertTrue(body.contains("Seven of nine voted yes"))
        // The highlines are still built, but no ad slot is added.
        assertFalse(body.contains("div-gpt-ad"))
    }

    @Test
    fun paragraphsInsideTableCellsAreNoInnerAdSlots() {
        // Four paragraphs, each inside a table cell.
        val cells = "<table><tr>" + (1..4).joinToString("") { "<td><p>Cell $it</p></td>" } + "</tr></table>"
        val news = News(content = "<p>One</p><p>Two</p><p>Three</p>$cells")
        val ads = Ads(true, Ads.Admob(phone = Ads.AdUnit("phone-unit")))
        // Only top-level paragraphs count, and there are just three, so no paragraph gets a slot
        // after it.
        assertFalse(StoryDetailBaseUI.buildContent(news, RuntimeEnvironment.getApplication(), ads, false).contains("innerAds"))
        // With one paragraph prepended there are four top-level paragraphs, Zero to Three, and the
        // slot follows the fourth, "Three".
        assertTrue(StoryDetailBaseUI.buildContent(news.copy(content = "<p>Zero</p>" + news.content), RuntimeEnvironment.getApplication(), ads, false)
            .contains("<p>Three</p><div class=\"innerAds\""))
    }

    @Test
    fun anAdhesionAdThatFailedShowsItsContainerWhenALaterAdLoads() {
        val container = open().findViewById<ViewGroup>(R.id.storyAdhesionAdsContainer)
        // Exactly one PublisherAdView must be a direct child of the container.
        val ad = (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<PublisherAdView>().single()
        // The ad view refreshes: once with no fill, then with an ad.
        ad.adListener.onAdFailedToLoad(PublisherAdView.ERROR_CODE_NO_FILL)
        AppStart.settle(200)
        // A failed load hides the whole container.
        assertEquals(View.GONE, container.visibility)
        ad.adListener.onAdLoaded()
        AppStart.settle(200)
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun theMainStageOfAVideoSectionStoryWithNoVideoOpensThePlayer() {
        PhoenixApplication.sections = mapOf("Video" to RegularSection("video", "Video", contentType = "video"))
        val story = News(id = "5", title = "Highlights", sectionName = "Video", content = "<p>Watch.</p>",
            leadItems = listOf(LeadItem(id = "51", url = "http://img.example/still.jpg")))
        // The story's only lead item is an image, yet in a section of video content type the main
        // stage opens the player.
        val activity = open(listOf(story))
        activity.page().findViewById<View>(R.id.mainStageAreaView).performClick()
        AppStart.settle(500)
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, player.component!!.className)
        // No lead item is passed to the player, since the story holds no video.
        assertNull(player.getSerializableExtra("leadItem"))
    }

    @Test
    fun swipingSelectsTheNextStoryAndBackReturnsItsListIndex() {
        val activity = open()
        // Pager position 1 is the second story, because the "ad" entry has no page.
        activity.pager.currentItem = 1
        AppStart.settle(500)
        assertEquals("Rain ahead", activity.page().text(R.id.newsTitleTextView))
        activity.onBackPressed()
        // Back sets RESULT_OK and finishes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The ad between the first and the second story keeps its list index.
        assertEquals(2, shadowOf(activity).resultIntent.getIntExtra("news_index_key", -1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theNextStoryFooterMovesToTheNextPage() {
        val activity = open()
        val footer = activity.page().findViewById<View>(R.id.nextStoryFooterContainer)
        // The footer of the first page names the next story.
        assertEquals("Rain ahead", activity.page().text(R.id.nextStoryFooterTitle))
        footer.performClick()
        AppStart.settle(500)
        assertEquals(1, activity.pager.currentItem)
    }

    @Test
    fun aMinuteTickUpdatesTheTimestamp() {
        val activity = open()
        val timestamp = activity.page().findViewById<TextView>(R.id.timeStampTextView)
        // Blanked so the assertion below passes only if the tick makes the page write the text
        // again.
        timestamp.text = ""
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        AppStart.settle(500)
        assertEquals("5 minutes ago", timestamp.text.toString())
    }

    @Test
    fun aSingleStoryByIdLoadsFromTheBackend() {
        // A series story of another section than the one it is opened from.
        val intent = Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity::class.java)
            .putExtra("load_news_id_key", "2101").putExtra("section_title_key", "Top Stories").putExtra("is_single_story", true)
        // No story list is handed over; the id extra makes the activity load the story from the
        // backend, and is_single_story marks it as shown alone.
        val activity = Robolectric.buildActivity(StoryDetailActivity::class.java, intent).setup().get()
        AppStart.settle()
        val page = activity.page()
        // A single story shows an empty toolbar title, even though a section title is passed.
        assertEquals("", activity.findViewById<Toolbar>(R.id.articleHeader).title)
        assertEquals("How the 1993 flood changed the river", page.text(R.id.newsTitleTextView))
        // This timestamp shows a time with a zone name, not a relative age.
        assertTrue(page.text(R.id.timeStampTextView).endsWith("CST"))
        assertTrue(page.body().contains("Thirty years later, the river still follows the channel cut by the flood."))
        assertTrue(page.findViewById<ImageView>(R.id.leadAssetImageView).drawable != null)
        // Once the story is shown, its lead image has a drawable and the loading indicator is
        // hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_indicator).visibility)
    }
}
