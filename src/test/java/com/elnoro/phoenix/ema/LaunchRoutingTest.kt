/*
 * Checks where LaunchActivity sends the user while a local Backend answers: onboarding on a first
 * install, home for push and returning launches, account-hold onboarding for an on-hold user, and
 * recovery after an outage. Another test checks that the server config is stored in Room and
 * fetched again when the stored row is unreadable. Each test starts its own backend. tearDown
 * stops it, resets the static sections map and stops Koin, so the next test gets a fresh
 * application.
 */
package com.elnoro.phoenix.ema

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import arrow.core.None
import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.database.model.ServerConfig
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.view.onboarding.OnboardingActivity
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stub.backend.Backend
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class LaunchRoutingTest {

    /**
     * Nullable because the outage test starts it only after the launch, on a port it picked
     * earlier.
     */
    private var backend: Backend? = null
    /**
     * Read fresh on each access, so it is always the current test's application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        backend?.stop()
        PhoenixApplication.sections = emptyMap() // a static: it outlives the test in Robolectric's sandbox
        stopKoin()
    }

    /**
     * Each launch waits through AppStart.settle, so LaunchActivity's background routing has
     * finished before its started activity is read.
     */
    private fun launch(): Activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { AppStart.settle() }

    /**
     * Marks onboarding as seen and stores the current version code. Without this the launch routes
     * to onboarding, as in firstInstallOpensOnboarding.
     */
    private fun returningUser() {
        AndroidCommons.saveOnboardingScreen(app, true)
        AndroidCommons.saveAppVersionCode(app)
    }

    @Test
    fun firstInstallOpensOnboarding() {
        backend = Backend().start()
        val next = shadowOf(launch()).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, next.component!!.className)
        // The default of true makes this pass only when the extra is present and false.
        assertFalse(next.getBooleanExtra("show-account-hold", true))
    }

    @Test
    fun aPushLaunchIsTrackedAndGoesHomeWhileAPlainLaunchTracksNothing() {
        backend = Backend().start()
        // The _mId and _dId extras make this a push launch. The expected log line carries both
        // ids.
        val push = Robolectric.buildActivity(LaunchActivity::class.java,
            Intent(app, LaunchActivity::class.java).putExtra("_mId", "m-1").putExtra("_dId", "d-1")).setup().get()
        AppStart.settle()
        assertEquals(HomeActivity::class.java.name, shadowOf(push).nextStartedActivity.component!!.className)
        assertEquals(listOf("Opening tracked: (m-1, d-1)"), ShadowLog.getLogsForTag("NeolaneUtils").map { it.msg })
        // A second, plain launch must log nothing more under NeolaneUtils, so the count stays at
        // one.
        launch()
        assertEquals(1, ShadowLog.getLogsForTag("NeolaneUtils").size)
    }

    @Test
    fun anAccountOnHoldOpensTheAccountHoldOnboarding() {
        backend = Backend().start()
        returningUser()
        // The saved user carries a backend session for the on-hold address.
        KoinContextHandler.get().get<UserService>().saveUser(User(backend!!.session("onhold@example.com"), None, None, userId = "u300"))
        val next = shadowOf(launch()).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, next.component!!.className)
        // The default of false makes this pass only when the extra is present and true.
        assertTrue(next.getBooleanExtra("show-account-hold", false))
        // Confirms that the launch asked the backend for the status.
        assertTrue(backend!!.requests.contains("/melville/status"))
    }

    @Test
    fun aReturningUserOpensHomeAlsoWithAnExpiredSession() {
        backend = Backend().start()
        returningUser()
        KoinContextHandler.get().get<UserService>().saveUser(User(backend!!.session("onhold@example.com"), None, None, userId = "u300"))
        // Even with the session expired, the launch still goes home and LaunchActivity finishes
        // itself.
        backend!!.expireSessions()
        val activity = launch()
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withTheBackendDownTheErrorDialogShowsAndRetrySucceedsOnceItIsUp() {
        // Reserves a free port and closes the socket, so nothing listens there until the backend
        // starts on that same port.
        val port = ServerSocket(0).use { it.localPort }
        // Points the app at the silent address before the launch.
        System.setProperty(Backend.PROPERTY, "http://127.0.0.1:$port")
        val activity = launch()
        // The failed start leaves an AlertDialog showing.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        backend = Backend().start(port)
        // By the time retry is pressed, the backend is already listening on that port.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.settle()
        assertFalse(dialog.isShowing)
        // After the retry, routing continues as on a first install.
        assertEquals(OnboardingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theServerConfigIsReadFromRoomOnceStoredAndABadRowFallsBackToTheApi() {
        backend = Backend().start()
        val subscriptionService = KoinContextHandler.get().get<SubscriptionService>()
        // Room refuses the main thread
        val config = { subscriptionService.getSubscriptionConfig().subscribeOn(Schedulers.io()).blockingFirst().orNull()!! }
        assertEquals("River City Star", config().marketName.orNull())
        // The first read fetched the config with exactly one request.
        assertEquals(1, backend!!.requests.size)
        assertEquals(60L, config().sessionIdRefreshIntervalMinutes)
        // The second read made no new request, so the config came from the stored copy.
        assertEquals(1, backend!!.requests.size)

        // Writes a row with id 1 whose JSON cannot be parsed, on the io scheduler for the same
        // reason as above.
        Completable.fromAction { KoinContextHandler.get().get<PhoenixDatabase>().serverConfigDao().insert(ServerConfig(1, "{not json")) }
            .subscribeOn(Schedulers.io()).blockingAwait()
        // The bad row is not used. The config is fetched again, so the base URL is built from this
        // backend's url and the request count rises to 2.
        assertEquals("${backend!!.url}/melville/", config().melvilleApiBaseUrl.orNull())
        assertEquals(2, backend!!.requests.size)
    }
}
