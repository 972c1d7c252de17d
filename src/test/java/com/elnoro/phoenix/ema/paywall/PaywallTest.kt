/*
 * Exercises the story screen's paywall panels against a local Backend. It covers metering for
 * signed-out readers, subscriber-only stories, and the create-account panel when the meter
 * refuses, plus how sign-in, purchase and a lifecycle return remove or swap a panel. Stories are
 * fetched through the app's RetrofitBuilder and opened with StoryDetailActivity.launchForResult,
 * the way home opens them. Each StoryDetailFragment is found by news id across nested fragment
 * managers, and a panel counts only while its container is visible. Metering is observed by
 * counting backend requests that end in /meter.
 */
package com.elnoro.phoenix.ema.paywall

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import arrow.core.Either
import arrow.core.None
import arrow.core.Some
import com.elnoro.phoenix.ema.AppStart
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.domain.mpp.AccountDetails
import com.elnoro.phoenix.ema.domain.mpp.ExpiredAccountStatus
import com.elnoro.phoenix.ema.domain.mpp.MppEntitlement
import com.elnoro.phoenix.ema.domain.mpp.RecurringPaymentInfo
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.services.api.RetrofitBuilder
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.view.createaccountstoppanel.CreateAccountStopPanelFragment
import com.elnoro.phoenix.ema.view.paywall.StopPaywallFragment
import com.elnoro.phoenix.ema.view.paywall.SubscriberOnlyPaywallFragment
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailFragment
import com.google.android.material.appbar.AppBarLayout
import com.kansascity.trueblue.R
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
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
import org.robolectric.android.controller.ActivityController
import retrofit2.http.GET
import retrofit2.http.Path
import stub.backend.Backend

@RunWith(RobolectricTestRunner::class)
class PaywallTest {

    private val backend = Backend().start()

    @After
    fun tearDown() {
        backend.stop()
        stopKoin()
    }

    /**
     * A one-call Retrofit interface so tests can fetch a section's stories the way the app's API
     * returns them.
     */
    private interface Sections {
        @GET("mobile-api/v1/sections/{id}")
        fun section(@Path("id") id: String): Observable<APISectionResponse>
    }

    /**
     * retrofitClient yields an Either; fold rethrows the left error, so a client that cannot be
     * built fails the test. A section with null news fails on the !!.
     */
    private fun section(id: String): List<News> = RetrofitBuilder.retrofitClient("https://api.newsapp.example/")
        .fold({ throw it }, { it }).create(Sections::class.java).section(id).blockingFirst().news!!

    /** The story screen as the home screen opens it: the section's stories, at the one tapped. */
    private fun open(stories: List<News>, index: Int): ActivityController<StoryDetailActivity> {
        // A bare Activity plays the home screen, so the intent from launchForResult can be taken
        // from its shadow and used to build the story screen.
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        StoryDetailActivity.launchForResult(home, stories, stories[index], "Top", index)
        val controller = Robolectric.buildActivity(StoryDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        // The long settle lets the pager create its fragments and lets their requests finish.
        AppStart.settle(1500)
        return controller
    }

    /**
     * Depth first, each fragment followed by its children, so story fragments nested inside other
     * fragments are found too.
     */
    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    private fun StoryDetailActivity.story(id: String) =
        supportFragmentManager.all().filterIsInstance<StoryDetailFragment>().first { it.newsId == id }

    /** The panel a story shows, or null when its container is hidden or empty. */
    private fun StoryDetailActivity.panel(id: String): Fragment? = story(id).takeIf {
        // takeIf gives null while the container is not VISIBLE, so a panel fragment left behind a
        // hidden container is not reported.
        it.requireView().findViewById<FrameLayout>(R.id.stop_paywall_container).visibility == View.VISIBLE
    }?.childFragmentManager?.findFragmentByTag("STOP_PANEL_FRAGMENT_TAG")

    private fun StoryDetailActivity.swipeTo(position: Int) {
        // Setting currentItem swaps stories without animation concerns for the test; the settle
        // lets the new story load its panel.
        findViewById<ViewPager2>(R.id.storyViewPager).currentItem = position
        AppStart.settle(1500)
    }

    /** The reader scrolls the story (the first of a section is checked then). */
    private fun StoryDetailActivity.scroll(id: String) {
        // An offset of -10 plays a small scroll of the app bar, which triggers the check made on
        // the first story of a section.
        story(id).onOffsetChanged(story(id).requireView().findViewById<AppBarLayout>(R.id.appBarLayout), -10)
        AppStart.settle(1500)
    }

    private fun StoryDetailActivity.click(panel: Fragment, button: Int): Intent {
        panel.requireView().findViewById<View>(button).performClick()
        AppStart.settle(500)
        // Returns the intent the button started, for the caller to inspect or answer with a
        // result.
        return shadowOf(this).nextStartedActivity
    }

    private fun meterRequests() = backend.requests.count { it.endsWith("/meter") }

    /**
     * Saving the user through UserService makes the app treat the reader as signed in with that
     * access.
     */
    private fun signIn(user: User) = KoinContextHandler.get().get<UserService>().saveUser(user)

    /** The reader already read stories elsewhere: the back-end's meter counted them. */
    private fun readElsewhere(vararg ids: String) = ids.forEach { id ->
        OkHttpClient().newCall(Request.Builder().url("${backend.url}/melville/meter")
            .post(RequestBody.create(MediaType.get("application/json"), "{\"storyId\": \"$id\"}")).build()).execute().close()
    }

    @Test
    fun aSignedOutReaderReadsMeteredStoriesUntilTheMeterRunsOutThenTheSubscribePanelShowsAndTheAdHides() {
        val top = open(section("top"), 0).get()
        // In top, 1001 is readable after the scroll, 1002 gets the subscriber-only panel, and 1003
        // has no panel.
        top.scroll("1001")
        assertNull(top.panel("1001"))
        top.swipeTo(1)
        assertTrue(top.panel("1002") is SubscriberOnlyPaywallFragment)
        top.swipeTo(2)
        assertNull(top.panel("1003"))

        val sports = open(section("sports"), 0).get()
        sports.scroll("3101")
        assertNull(sports.panel("3101"))
        // Three meter requests have been made across both sections by this point.
        assertEquals(3, meterRequests())
        // The adhesion ad waits to show (it shows as soon as it loads) while the story is readable...
        assertTrue(sports.isAdhesionAdPending)
        sports.swipeTo(1)
        // The meter has run out by the second sports story, so it gets the subscribe panel.
        assertTrue(sports.panel("3102") is StopPaywallFragment)
        // ...and with the panel up it is gone and stays so.
        assertFalse(sports.isAdhesionAdPending)
        assertEquals(View.GONE, sports.findViewById<View>(R.id.storyAdhesionAdsContainer).visibility)
    }

    @Test
    fun onlyAnAccessInGoodStandingOpensSubscriberOnlyStoriesAndSubscribersAreNotMetered() {
        // Access is a left list of subscriptions whose payment status is expired, so this user is
        // not in good standing.
        val expired = Subscription(Some(AccountDetails(Some(RecurringPaymentInfo(ExpiredAccountStatus("Expired"))))))
        // The lapsed user still gets the subscriber-only panel on 1002.
        signIn(User("session", Some("Lee"), Some("Lapsed"), userId = "u400", access = Either.left(listOf(expired))))
        val controller = open(section("top"), 1)
        val top = controller.get()
        assertTrue(top.panel("1002") is SubscriberOnlyPaywallFragment)

        // Signed in elsewhere as a subscriber: back on the story, the panel is checked again and goes.
        signIn(User("session", Some("Sam"), Some("Subscriber"), userId = "u200", access = Either.right(listOf(MppEntitlement()))))
        // Cycling the lifecycle plays the return to the story, which re-checks the panel against
        // the new user's entitlement.
        controller.pause().stop().restart().start().resume()
        AppStart.settle(1500)
        assertNull(top.panel("1002"))
        top.swipeTo(2)
        assertNull(top.panel("1003"))
        // A subscriber reads both stories without a single meter request.
        assertEquals(0, meterRequests())
    }

    @Test
    fun signingInFromThePanelRemovesItOnlyWithADigitalAccessThatHasNotExpired() {
        val top = open(section("top"), 1).get()
        val panel = top.panel("1002")!!
        val signIn = top.click(panel, R.id.signInNowButton)
        assertEquals(SignInActivity::class.java.name, signIn.component!!.className)

        // Builds the result that sign-in would return, with a given expiration for the digital
        // access.
        val access = { expiration: String -> Intent().putExtra("key_digital_access_name", "Digital Monthly")
            .putExtra("key_digital_access_expiration", expiration) }
        // An expiration already in the past leaves the subscriber-only panel in place.
        shadowOf(top).receiveResult(signIn, Activity.RESULT_OK, access("2020-01-15T00:00:00"))
        AppStart.settle(500)
        assertTrue(top.panel("1002") is SubscriberOnlyPaywallFragment)

        // The panel is opened again, and an expiration far in the future removes it.
        shadowOf(top).receiveResult(top.click(top.panel("1002")!!, R.id.signInNowButton), Activity.RESULT_OK,
            access("2099-01-15T00:00:00"))
        AppStart.settle(500)
        assertNull(top.panel("1002"))
    }

    @Test
    fun subscribeOpensThePurchaseScreenWithTheStoryAndAPurchaseRemovesThePanel() {
        val top = open(section("top"), 1).get()
        val purchase = top.click(top.panel("1002")!!, R.id.subscribeButton)
        assertEquals(PurchaseActivity::class.java.name, purchase.component!!.className)
        // The purchase screen receives the story's analytics payload, and its story id matches the
        // story the panel sits on.
        assertEquals("1002", purchase.getParcelableExtra<NewsAnalyticsPayload>("key_news_info")!!.storyId)

        // A cancelled purchase keeps the panel; a RESULT_OK purchase removes it.
        shadowOf(top).receiveResult(purchase, Activity.RESULT_CANCELED, null)
        AppStart.settle(500)
        assertTrue(top.panel("1002") is SubscriberOnlyPaywallFragment)
        shadowOf(top).receiveResult(top.click(top.panel("1002")!!, R.id.subscribeButton), Activity.RESULT_OK, null)
        AppStart.settle(500)
        assertNull(top.panel("1002"))
    }

    @Test
    fun whenTheMeterAsksToRegisterTheCreateAccountPanelOpensCreateAccountAndOnceSignedInBecomesTheSubscribePanel() {
        // A 401 refusal from the meter makes the story show the create-account panel instead of
        // the subscribe panel.
        backend.meterRefusal = 401
        // Three reads counted beforehand use up the meter before 3102 opens.
        readElsewhere("2101", "2103", "3201")
        val controller = open(section("sports"), 1)
        val sports = controller.get()
        val panel = sports.panel("3102") as CreateAccountStopPanelFragment
        assertEquals("Create a free River City Star account to keep reading.",
            AppStart.visibleTexts(panel.requireView()).first())
        val createAccount = sports.click(panel, R.id.createAccountButton)
        assertEquals(CreateAccountActivity::class.java.name, createAccount.component!!.className)

        // Back from creating the account, now signed in without a subscription: the panel asks to subscribe.
        signIn(User("session", None, None, userId = "u1005"))
        controller.pause().stop().restart().start().resume()
        AppStart.settle(1500)
        assertTrue(sports.panel("3102") is StopPaywallFragment)
    }
}
