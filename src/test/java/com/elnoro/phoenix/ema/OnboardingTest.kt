/*
 * Drives onboarding end to end under Robolectric against a local Backend started for each test
 * instance. It covers the path from the launch screen through the cookie banner, which variant is
 * shown (what is new, welcome or account hold), and where each button leads. Activities are built
 * with Robolectric, the main looper is run through AppStart.settle, and started intents are read
 * from each activity's shadow. After each test the backend, the static sections map and Koin are
 * reset.
 */
package com.elnoro.phoenix.ema

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.CookieBannerActivity
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.view.onboarding.OnboardingActivity
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.kansascity.trueblue.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.backend.Backend

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    private var backend = Backend().start()
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        backend.stop()
        PhoenixApplication.sections = emptyMap() // a static: it outlives the test in Robolectric's sandbox
        stopKoin()
    }

    /** Opens onboarding with the intent the launch gives it and accepts the cookie banner it asks for (request 101). */
    private fun onboarding(intent: Intent = Intent(app, OnboardingActivity::class.java)): OnboardingActivity {
        // The intent defaults to a bare onboarding intent; tests that need a link or extras pass
        // their own.
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        AppStart.settle()
        // Onboarding must ask for the banner before anything else, so the first activity it starts
        // for a result is checked by class and request code.
        val banner = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CookieBannerActivity::class.java.name, banner.intent.component!!.className)
        assertEquals(101, banner.requestCode)
        // Returning RESULT_OK plays the reader accepting the banner.
        shadowOf(activity).receiveResult(banner.intent, Activity.RESULT_OK, null)
        // Clearing the queue keeps the banner intent from coming back as the "next started
        // activity" that later assertions read.
        shadowOf(activity).clearNextStartedActivities()
        // A long settle lets onboarding load what it shows after the banner is accepted.
        AppStart.settle(1000)
        return activity
    }

    /**
     * The assertions compare this list in order, so a reordered layout fails them.
     */
    private fun texts(activity: Activity) = AppStart.visibleTexts(activity.window.decorView)

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Settling after each click lets the click's effects (started activities, finishing) be
        // seen by the next assertion.
        AppStart.settle(300)
    }

    /**
     * Null when the activity started nothing, which is how ignored taps are checked.
     */
    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun theFirstLaunchShowsWhatIsNewAndContinueOpensHomeSoTheNextLaunchGoesHome() {
        val link = "https://www.newsapp.example/news/local/article1001.html"
        // The launch gets a deep link and a push-id extra; both must reach home unchanged through
        // onboarding.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java,
            Intent(app, LaunchActivity::class.java).setData(Uri.parse(link)).putExtra("push-id", "p-1")).setup().get()
        AppStart.settle()
        // The intent the launch started is handed to onboarding as is, so whatever the launch put
        // on it is tested as well.
        val activity = onboarding(shadowOf(launch).nextStartedActivity)
        // With the backend's default settings the first launch shows the "new changes" variant.
        assertEquals(listOf(app.getString(R.string.onboarding_new_changes_title), app.getString(R.string.onboarding_new_changes_message),
            "River City Star", "Continue", "Sign in", "Skip"), texts(activity))

        tap(activity, R.id.continueToAppButton)
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(link, home.dataString)
        assertEquals("p-1", home.getStringExtra("push-id"))
        assertEquals("Top Stories", home.getStringExtra("home_section"))
        assertTrue(activity.isFinishing)
        // By now the value read by isOnboardingScreen is true, and the second launch below goes
        // straight to HomeActivity.
        assertTrue(AndroidCommons.isOnboardingScreen(app))

        val nextLaunch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        AppStart.settle()
        assertEquals(HomeActivity::class.java.name, next(nextLaunch))
    }

    @Test
    fun aFirstLaunchWithTheMarketsFlagOffShowsWelcomeAndAccountHoldComesFromTheExtra() {
        // With subscriptions turned off on the backend, the first launch shows the welcome variant
        // instead of "new changes".
        backend.subscriptionsEnabled = false
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        AppStart.settle()
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, next.component!!.className)
        val welcome = onboarding(next)
        assertEquals(listOf(app.getString(R.string.onboarding_welcome_title), app.getString(R.string.onboarding_welcome_message),
            "River City Star", "Continue", "Sign in", "Skip"), texts(welcome))
        assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.onboardingImage).visibility)

        // The show-account-hold extra alone selects the hold variant. It has no sign-in button and
        // hides the image.
        val hold = onboarding(Intent(app, OnboardingActivity::class.java).putExtra("show-account-hold", true))
        assertEquals(listOf(app.getString(R.string.onboarding_account_hold_title), app.getString(R.string.onboarding_account_hold_message),
            "River City Star", "Fix payment method", "Skip"), texts(hold))
        assertEquals(View.GONE, hold.findViewById<View>(R.id.onboardingImage).visibility)
    }

    @Test
    fun signInOpensOverHomeSoSigningInOrBackingOutEndsOnHomeAndLaterTapsAreIgnored() {
        val link = "https://www.newsapp.example/news/local/article1001.html"
        val activity = onboarding(Intent(app, OnboardingActivity::class.java).setData(Uri.parse(link)))
        tap(activity, R.id.signInButton)
        // One tap starts two activities; the shadow hands back the newest first, so sign-in comes
        // before home and sits over it.
        val signIn = shadowOf(activity).nextStartedActivity // the newest first: sign-in over home
        assertEquals(SignInActivity::class.java.name, signIn.component!!.className)
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name to link, home.component!!.className to home.dataString)
        assertTrue(activity.isFinishing)
        assertTrue(AndroidCommons.isOnboardingScreen(app))

        // The same sign-in intent is built twice. The first copy checks that backing out only
        // finishes sign-in, and the second copy checks a real sign-in.
        val backedOut = Robolectric.buildActivity(SignInActivity::class.java, signIn).setup().get()
        backedOut.onBackPressed()
        assertTrue(backedOut.isFinishing)
        val signedIn = Robolectric.buildActivity(SignInActivity::class.java, signIn).setup().get()
        signedIn.findViewById<EditText>(R.id.signInEmail).setText("reader@example.com")
        signedIn.findViewById<EditText>(R.id.signInPassword).setText("reader-pass")
        tap(signedIn, R.id.signInButton)
        // Sign-in goes to the backend off the main thread, so the looper is run in 100 ms steps
        // for up to 30 s until the screen finishes.
        val end = System.currentTimeMillis() + 30_000
        while (!signedIn.isFinishing && System.currentTimeMillis() < end) AppStart.settle(100)
        assertEquals(Activity.RESULT_OK, shadowOf(signedIn).resultCode)
        assertTrue(signedIn.isFinishing)

        // Onboarding has already finished, so none of these taps may start anything.
        tap(activity, R.id.continueToAppButton)
        tap(activity, R.id.skipButton)
        tap(activity, R.id.signInButton)
        assertNull(next(activity))
    }

    @Test
    fun fixingThePaymentMethodOpensThePlayStoreAndTheReturnOpensHome() {
        val activity = onboarding(Intent(app, OnboardingActivity::class.java).putExtra("show-account-hold", true))
        // The store is opened for a result with request code 102, aimed at the Play Store package
        // and its payment-methods page.
        tap(activity, R.id.managePaymentButton)
        val store = shadowOf(activity).nextStartedActivityForResult
        assertEquals(102, store.requestCode)
        assertEquals("com.android.vending", store.intent.`package`)
        assertEquals("https://play.google.com/store/paymentmethods", store.intent.dataString)

        // Even a cancelled return from the store leads home.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null)
        AppStart.settle(300)
        assertEquals(HomeActivity::class.java.name, next(activity))
    }

    @Test
    fun withAnErrorPresentTheDialogOffersCloseWhichEndsTheAppAndRetryWhichReloadsTheSections() {
        // With the backend down and the is-error-present extra set, onboarding opens with the
        // server-config error dialog.
        backend.stop()
        val intent = Intent(app, OnboardingActivity::class.java).putExtra("is-error-present", true)
        val closing = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        AppStart.settle()
        // getShownDialogs also keeps dialogs that were dismissed, so the one still showing is
        // picked, and single() fails if there is more than one.
        val dialog = ShadowDialog.getShownDialogs().single { it.isShowing } as AlertDialog
        assertEquals(app.getString(R.string.server_config_error_title), AppStart.visibleTexts(dialog.window!!.decorView).first())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppStart.settle(300)
        assertTrue(closing.isFinishing)

        val retrying = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        AppStart.settle()
        // The new backend is started before Retry, so the reload succeeds and its request list
        // counts only the retry's requests.
        backend = Backend().start()
        (ShadowDialog.getShownDialogs().single { it.isShowing } as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.settle()
        // Exactly one config request means Retry reloads once; afterwards no dialog is left
        // showing and the activity stays open.
        assertEquals(1, backend.requests.count { it.startsWith("/mobile-api/v1/config/") })
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        assertFalse(retrying.isFinishing)
    }
}
