/*
 * Tests the sign-in screen and the lifecycle observer that renews sessions, all against a local
 * Backend. The cases are password sign-in through MPP, a rejected password, an empty field refused
 * before any request, Google sign-in, and renewal of an expired session on ON_START with polling
 * stopped on ON_STOP. Results are read from the activity's result intent, from the signin
 * SharedPreferences (decrypted with the app's CipherHelper) and from UserService in Koin.
 * Background work is awaited by running the main looper until a condition holds.
 */
package com.elnoro.phoenix.ema

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.kansascity.trueblue.R
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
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
import stub.backend.Backend
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val backend = Backend().start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Credentials, ids, tokens and sessions are stored here encrypted; the tests read the raw
     * values and decrypt them.
     */
    private val signIn = app.getSharedPreferences("signin", Context.MODE_PRIVATE)
    /**
     * A getter, so the context is looked up on each use after the application has started Koin for
     * this test.
     */
    private val koin get() = KoinContextHandler.get()

    @After
    fun tearDown() {
        stopKoin()
        backend.stop()
        // deviceAccount is static, so it is cleared to keep one test's Google account out of the
        // next test.
        GoogleSignIn.deviceAccount = null
    }

    private fun screen() = Robolectric.buildActivity(SignInActivity::class.java, SignInActivity.newIntent(app)).setup().get()

    private fun Activity.submit(email: String, password: String) {
        findViewById<EditText>(R.id.signInEmail).setText(email)
        findViewById<EditText>(R.id.signInPassword).setText(password)
        findViewById<View>(R.id.signInButton).performClick()
        // Stops on either outcome: finishing on success, or a visible error on failure.
        settleUntil { isFinishing || error() != null }
    }

    /** Runs the main looper until the background work (database, backend) has led to the condition. */
    private fun settleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        // The 30 s cap turns a hang into a failed assertion instead of an endless loop.
        while (!condition() && System.currentTimeMillis() < end) AppStart.settle(100)
    }

    /**
     * Null while the error view is hidden, so text left from before is not reported as an error.
     */
    private fun Activity.error() = findViewById<TextView>(R.id.signInError).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * Decrypts the stored value for a key through the app's CipherHelper and blocks for the first
     * emission.
     */
    private fun decrypted(key: String) = koin.get<CipherHelper>().decrypt(signIn.getString(key, "")!!).blockingFirst()

    private fun assertSignedIn(activity: Activity, name: String, accessName: String, expiration: String) {
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // These three extras are what the caller reads from a successful sign-in.
        assertEquals(listOf(name, accessName, expiration), listOf("key_user_name", "key_digital_access_name",
                "key_digital_access_expiration").map { result.getStringExtra(it) })
    }

    @Test
    fun mppSignInReturnsTheUserAndStoresTheCredentialsEncrypted() {
        val activity = screen()
        activity.submit("subscriber@example.com", "subscriber-pass")

        assertSignedIn(activity, "Sam Subscriber", "Digital Monthly", "2031-01-15T00:00:00")
        // All stored values are joined into one string, so finding a plain credential or the user
        // id anywhere fails the test.
        val stored = signIn.all.values.joinToString()
        listOf("subscriber@example.com", "subscriber-pass", "u200").forEach { assertFalse(stored.contains(it)) }
        // Each stored value decrypts back to exactly what was entered, or for mpp_user_id,
        // returned by the backend.
        assertEquals(listOf("subscriber@example.com", "subscriber-pass", "u200"), listOf("user_e", "user_p", "mpp_user_id").map(::decrypted))
        assertEquals("mpp", koin.get<UserService>().getSignInProvider().orNull())
        assertTrue(koin.get<UserService>().getUser().blockingFirst().exists { it.isSubscriber() })
    }

    @Test
    fun aWrongPasswordShowsTheBackendsErrorAndStays() {
        val activity = screen()
        activity.submit("subscriber@example.com", "wrong")

        assertEquals(app.getString(R.string.invalid_credentials), activity.error())
        assertFalse(activity.isFinishing)
        assertFalse(koin.get<UserService>().isSignedIn())
    }

    @Test
    fun anEmptyEmailIsRefusedWithoutARequest() {
        val activity = screen()
        activity.submit("", "subscriber-pass")

        assertEquals(app.getString(R.string.sign_in_empty_fields), activity.error())
        assertFalse(activity.isFinishing)
        assertTrue(backend.requests.none { it.startsWith("/melville/") })
    }

    @Test
    fun googleSignInThroughTheStandInSdkSignsIn() {
        // Set before the screen is built, so the Google flow finds this account.
        GoogleSignIn.deviceAccount = GoogleSignInAccount("google-token-reader")
        val activity = screen()
        activity.findViewById<View>(R.id.signInGoogleButton).performClick()
        // Waits for the Google flow's activity to be started, then answers it with RESULT_OK and
        // an empty intent.
        settleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        settleUntil { activity.isFinishing }

        // A Google sign-in returns no digital access, so both access extras are empty.
        assertSignedIn(activity, "Robin Reader", "", "")
        assertEquals("GOOGLE", koin.get<UserService>().getSignInProvider().orNull())
        assertEquals("google-token-reader", decrypted("social_token"))
    }

    /** Runs the block on a worker thread: the app reads its database off the main thread. */
    private fun off(block: () -> Unit) = Executors.newSingleThreadExecutor().submit(Callable { block() }).get()

    @Test
    fun onStartWithAnExpiredSessionTheObserverSignsInAgainAndOnStopStopsPolling() {
        // A password sign-in first, so a stored MPP session exists; its decrypted value is kept to
        // compare after renewal.
        off { koin.get<MppService>().signInWithPassword("subscriber@example.com", "subscriber-pass").blockingFirst() }
        val expired = decrypted("mpp_session")
        backend.expireSessions()
        val ticks = TestScheduler()
        // Trampoline runs the API calls on the calling thread and the TestScheduler holds the
        // interval, so requests happen only when the test fires them.
        val observer = AuthAppLifecycleObserver(app, koin.get(), koin.get(), koin.get(), koin.get(), koin.get(), koin.get(),
                apiScheduler = Schedulers.trampoline(), intervalScheduler = ticks)
        // A minimal LifecycleOwner lets the test send lifecycle events straight to the observer.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        owner.registry.addObserver(observer)
        // Cleared so only the observer's requests are counted.
        backend.requests.clear()

        off {
            owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
            // ON_START checks access, and triggerActions runs what is already due. The expired
            // session makes the access check fail, so a sign-in follows, in that order.
            ticks.triggerActions()
        }
        assertEquals(listOf("/melville/access", "/melville/signin"), backend.requests.filter { it.startsWith("/melville/") })
        val renewed = decrypted("mpp_session")
        assertFalse(renewed == expired)
        // The renewed session is stored and is also the user's session in UserService.
        assertEquals(renewed, koin.get<UserService>().getUser().blockingFirst().orNull()!!.sessionId)

        // Sixty minutes of virtual time is enough for at least one poll, which ends with an access
        // request.
        off { ticks.advanceTimeBy(60, TimeUnit.MINUTES) }
        assertEquals("/melville/access", backend.requests.last())
        off { owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP) }
        val served = backend.requests.size
        off { ticks.advanceTimeBy(180, TimeUnit.MINUTES) }
        // After ON_STOP, 180 more minutes of virtual time add no requests, so polling has stopped.
        assertEquals(served, backend.requests.size)
    }
}
