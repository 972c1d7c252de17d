/*
 * Fills and submits the form of CreateAccountActivity against the Backend and checks both
 * outcomes. A created account finishes the screen with sign-in extras and a signed-in user; an
 * empty field, or an email the backend already holds, shows an error and keeps the screen open.
 * The create helper clears the error view before each tap, so two submissions in one test can be
 * told apart.
 */
package com.elnoro.phoenix.ema.subscribe

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.elnoro.phoenix.ema.AppStart
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity
import com.kansascity.trueblue.R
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
import org.robolectric.Shadows.shadowOf
import stub.backend.Backend

@RunWith(RobolectricTestRunner::class)
class CreateAccountTest {

    private val backend = Backend().start()
    /**
     * Properties initialize in declaration order, so the backend is running before the activity is
     * built and set up.
     */
    private val activity = Robolectric.buildActivity(CreateAccountActivity::class.java).setup().get()

    @After
    fun tearDown() {
        backend.stop()
        stopKoin()
    }

    /** Fills the form, taps create and runs the main looper until the screen finishes or shows an error. */
    private fun create(firstName: String, lastName: String, email: String, password: String): TextView {
        mapOf(R.id.firstName to firstName, R.id.lastName to lastName, R.id.email to email, R.id.password to password)
            .forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }
        val error = activity.findViewById<TextView>(R.id.signInError)
        // Cleared so the loop below stops on an error from this submission, not on one shown
        // earlier.
        error.text = ""
        activity.findViewById<TextView>(R.id.createAccount).performClick()
        // Polls in 100 ms steps for up to ten seconds of wall time; on timeout the error view
        // comes back with empty text and the test's assertions then fail.
        val end = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && error.text.isEmpty() && System.currentTimeMillis() < end) AppStart.settle(100)
        return error
    }

    @Test
    fun creatingAnAccountSignsInAndReturnsTheSignInExtras() {
        create("Nina", "Newman", "nina@example.com", "nina-pass")

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("Nina Newman", result.getStringExtra("key_user_name"))
        // Only the presence of the access extras is checked, not their values.
        assertTrue(result.hasExtra("key_digital_access_name") && result.hasExtra("key_digital_access_expiration"))
        val userService = KoinContextHandler.get().get<UserService>()
        val user = userService.getUser().blockingFirst().orNull()!!
        // The signed-in user is the one the backend stored for the new email.
        assertEquals(backend.accounts.users.single { it.email == "nina@example.com" }.userId, user.userId)
        // The sign-in provider is recorded as "mpp".
        assertEquals("mpp", userService.getSignInProvider().orNull())
    }

    @Test
    fun anEmptyFieldIsRefusedAndAnExistingEmailShowsTheBackendsError() {
        // An empty last name is caught in the app, before any request with "accounts" in its path
        // is sent.
        assertEquals(activity.getString(R.string.create_account_empty_fields), create("Robin", "", "robin@example.com", "robin-pass").text)
        assertTrue(backend.requests.none { it.contains("accounts") })

        // This email already exists in the backend; its refusal shows as this message, and no
        // second account is created.
        assertEquals(activity.getString(R.string.account_exists), create("Robin", "Reader", "reader@example.com", "robin-pass").text)
        assertFalse(activity.isFinishing)
        assertEquals(1, backend.accounts.users.count { it.email == "reader@example.com" })
    }
}
