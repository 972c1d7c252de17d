/*
 * Exercises the settings screen under Robolectric against the stub backend. It checks which
 * account preferences show when signed out, after Play purchases, signed in, suspended and with
 * subscriptions off. It also checks what sign-in, sign-out, the legal links, push alerts and the
 * QA switch do. open() builds SettingsActivity, stores its controller and returns the single
 * preference fragment. signIn and the result checks use that controller, so open must run first.
 * shown() reduces the screen to the visible account preferences, in the fixed order of the account
 * list.
 */
package com.elnoro.phoenix.ema.view.settings

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import arrow.core.None
import com.android.billingclient.api.Purchase
import com.elnoro.phoenix.ema.AppStart
import com.elnoro.phoenix.ema.repository.config.ServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.services.AnalyticsTracker
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.settings.RestartApp
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewModel
import com.gen.rxbilling.client.RxBilling
import com.gen.rxbilling.client.RxBillingImpl
import com.kansascity.trueblue.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.backend.Backend
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Started when the test instance is built, so the app's backend property already points at
     * this server before any activity exists; it is stopped after each test together with Koin.
     */
    private val backend = Backend().start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The account preferences in screen order; shown() keeps this order, so every expected list is
     * written in it.
     */
    private val account = listOf(R.string.pref_user_info, R.string.pref_sign_in, R.string.pref_create_account,
        R.string.pref_subscribe, R.string.pref_manage_subscriptions, R.string.pref_sign_out)
    /**
     * Replaced by each open(); reading it before the first open throws.
     */
    private lateinit var controller: ActivityController<SettingsActivity>

    @After
    fun stopAfterTest() {
        stopKoin()
        backend.stop()
    }

    private val userService get() = KoinContextHandler.get().get<UserService>()

    // Signs in as a reader does: Settings' sign-in opens the sign-in screen (request 1000), whose result comes back.
    private fun SettingsActivity.GeneralPreferenceFragment.signIn(email: String, password: String) {
        pref(R.string.pref_sign_in).performClick()
        AppStart.settle(200)
        // The sign-in screen is built from the very intent Settings started, so its result can be
        // handed back against that request.
        val started = shadowOf(controller.get()).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(SignInActivity::class.java, started.intent).setup().get()
        screen.findViewById<EditText>(R.id.signInEmail).setText(email)
        screen.findViewById<EditText>(R.id.signInPassword).setText(password)
        screen.findViewById<View>(R.id.signInButton).performClick()
        // Polls for up to 30 seconds of wall time until the sign-in screen finishes, since its
        // backend call completes asynchronously. If it never finishes, whatever result the screen
        // holds is passed back anyway.
        val end = System.currentTimeMillis() + 30_000
        while (!screen.isFinishing && System.currentTimeMillis() < end) AppStart.settle(100)
        // Returns the sign-in screen's result code and intent to Settings, as if that screen had
        // closed.
        shadowOf(controller.get()).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        AppStart.settle(500)
    }

    private fun isSubscriber() = KoinContextHandler.get().get<AnalyticsTracker>().observeSubscription(app).blockingFirst()

    private fun open(): SettingsActivity.GeneralPreferenceFragment {
        controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        AppStart.settle()
        // single() throws unless exactly one fragment is attached.
        return controller.get().supportFragmentManager.fragments.single() as SettingsActivity.GeneralPreferenceFragment
    }

    /**
     * Preference keys are string resources, so the key is resolved with getString; the !! throws
     * for a key the screen does not have.
     */
    private fun SettingsActivity.GeneralPreferenceFragment.pref(key: Int) = findPreference<Preference>(getString(key))!!

    /**
     * Keeps only the account ids whose preference is shown right now, in the order of the account
     * list.
     */
    private fun SettingsActivity.GeneralPreferenceFragment.shown() = account.filter { pref(it).isShown }

    @Test
    fun signedOutShowsSignInAndSubscribe() {
        val settings = open()
        assertEquals("Settings", controller.get().supportActionBar!!.title)
        // Signed out with no purchases: only sign-in and subscribe.
        assertEquals(listOf(R.string.pref_sign_in, R.string.pref_subscribe), settings.shown())
    }

    @Test
    fun signedOutAPlayPurchaseBesideOneOfAnotherProductShowsTheSubscriptionWithoutAccount() {
        (KoinContextHandler.get().get<RxBilling>() as RxBillingImpl).purchases = listOf(
            Purchase("""{"productId":"digital_monthly","purchaseToken":"token-1","purchaseTime":1}""", "c2ln"),
            Purchase("""{"productId":"print_weekend","purchaseToken":"token-2","purchaseTime":2}""", "c2ln"))
        // With a Play purchase present beside one of another product, the screen offers user info,
        // create account and manage subscriptions, and neither sign-in nor subscribe.
        assertEquals(listOf(R.string.pref_user_info, R.string.pref_create_account, R.string.pref_manage_subscriptions), open().shown())
    }

    @Test
    fun aSubscriberWhoSignsInSeesTheSubscriptionOnLaterVisitsAndAfterARestart() {
        open().signIn("subscriber@example.com", "subscriber-pass")
        // Two rounds: the first checks the state right after sign-in, the second the same
        // preferences and flag after the restart that ends the first round.
        repeat(2) {
            val settings = open()
            assertEquals(listOf(R.string.pref_user_info, R.string.pref_manage_subscriptions, R.string.pref_sign_out), settings.shown())
            assertEquals("Sam Subscriber", settings.pref(R.string.pref_user_info).title)
            assertEquals("Active subscription", settings.pref(R.string.pref_user_info).summary)
            assertTrue(isSubscriber())
            stopKoin()
            app.onCreate() // the app started again: the user is read back from storage
        }
    }

    @Test
    fun anAccountOnHoldWithoutBillingShowsTheSuspendedSummaryAndItsPassedEndDateIsNoSubscription() {
        // The on-hold account gets the same three account preferences as an active subscriber. It
        // has a suspended summary and, with its end date passed, no subscriber flag.
        open().signIn("onhold@example.com", "onhold-pass")
        val settings = open()
        assertEquals(listOf(R.string.pref_user_info, R.string.pref_manage_subscriptions, R.string.pref_sign_out), settings.shown())
        assertEquals("Subscription suspended", settings.pref(R.string.pref_user_info).summary)
        assertFalse(isSubscriber())
    }

    @Test
    fun subscriptionsOffHideTheAccountAndABlankLinkHidesItsPreferenceWhileASetOneOpens() {
        val koin = KoinContextHandler.get()
        val config = koin.get<ServerConfigApiRepository>().fetchServerConfig().blockingFirst()
        thread {
            koin.get<ServerConfigDatabaseRepositoryCommand>().saveServerConfig(config.copy(
                subscriptions = config.subscriptions!!.copy(enabled = false), links = config.links!!.copy(copyright = "")))
        }.join()
        val settings = open()
        assertEquals(emptyList<Int>(), settings.shown())
        assertFalse(settings.pref(R.string.pref_copy_right).isVisible)
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        // Registers a browser for https VIEW intents so the shadow package manager can resolve the
        // terms link and the screen can start it.
        shadowOf(controller.get().packageManager).addActivityIfNotPresent(browser)
        shadowOf(controller.get().packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        settings.pref(R.string.pref_terms_of_services).performClick()
        AppStart.settle(200)
        // The started activity's data is the config's terms link, unchanged.
        assertEquals(config.links!!.termsOfService, shadowOf(controller.get()).nextStartedActivity.dataString)
    }

    @Test
    fun signOutShowsTheSignedOutStateAndClearsTheUser() {
        open().signIn("subscriber@example.com", "subscriber-pass")
        val settings = open()
        settings.pref(R.string.pref_sign_out).performClick()
        AppStart.settle(500)
        // After sign-out the screen shows sign-in and manage subscriptions again, and the user
        // store now emits None.
        assertEquals(listOf(R.string.pref_sign_in, R.string.pref_manage_subscriptions), settings.shown())
        assertEquals(None, userService.getUser().blockingFirst())
    }

    @Test
    fun aSignInResultShowsTheUsersName() {
        val settings = open()
        settings.pref(R.string.pref_sign_in).performClick()
        AppStart.settle(200)
        val started = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(SignInActivity::class.java.name, started.intent.component!!.className)
        // A request started from a fragment carries extra high bits, so only the low 16 bits are
        // compared. For example, (1 shl 16) + 1000 = 66536 masks back to 1000.
        assertEquals(1000, started.requestCode and 0xffff)
        // A canned OK result with name, access name and expiration extras stands in for a real
        // sign-in; the screen is expected to switch to the signed-in preferences and title user
        // info with the name.
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, Intent()
            .putExtra("key_user_name", "Sam Subscriber")
            .putExtra("key_digital_access_name", "Digital Monthly")
            .putExtra("key_digital_access_expiration", "2031-01-15T00:00:00"))
        AppStart.settle(200)
        assertEquals(listOf(R.string.pref_user_info, R.string.pref_manage_subscriptions, R.string.pref_sign_out), settings.shown())
        assertEquals("Sam Subscriber", settings.pref(R.string.pref_user_info).title)
    }

    @Test
    fun pushAlertsOpensTheNotificationSettingsAndFollowsTheSystemOnReturn() {
        // System notifications are on, so the switch starts checked.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        val settings = open()
        val push = settings.pref(R.string.pref_push_alerts) as SwitchPreference
        assertTrue(push.isChecked)
        push.performClick() // the tap flips the switch
        AppStart.settle(200)
        val started = shadowOf(controller.get()).nextStartedActivityForResult
        // The tap opens the app's notification settings for result, with request 100 in the low 16
        // bits as above.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.intent.action)
        assertEquals(100, started.requestCode and 0xffff)
        // Back with the alerts left on in the system: the switch shows them on again.
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        AppStart.settle(200)
        // After a cancelled return with no data, the switch is set from the system's state rather
        // than left as the tap flipped it.
        assertTrue(push.isChecked)
    }

    @Test
    fun theQaSwitchSavesTheFlagAndPostsTheRestart() {
        val settings = open()
        val viewModel = controller.get().getViewModel<SettingsViewModel>()
        // Stopped, so the restart stays posted instead of ending the test's process; a stopped screen takes no
        // clicks, so the switch is turned on and its click handed to the fragment as the preference tree does.
        controller.pause().stop()
        val qa = settings.pref(R.string.pref_qa_environment) as SwitchPreference
        // Setting isChecked directly runs no click handling, so the fragment's
        // onPreferenceTreeClick is called by hand and must report the click as handled.
        qa.isChecked = true
        assertTrue(settings.onPreferenceTreeClick(qa))
        AppStart.settle(500)
        // The QA flag has been saved for the app, and the view model's state carries
        // RestartApp(true) as its first element.
        assertTrue(AndroidCommons.isQaEnvironment(controller.get()))
        assertEquals(RestartApp(true), viewModel.viewState.value!!.first)
    }
}
