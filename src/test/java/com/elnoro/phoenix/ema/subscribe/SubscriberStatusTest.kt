/*
 * Checks how the tracker's subscriber flag is derived under Robolectric. When signed out it comes
 * from a cached boolean in shared preferences, and a billing check or refresh can rewrite it. When
 * signed in it comes from the saved user's subscription end date. Each test seeds state through
 * preferences, the RxBilling instance from Koin or UserService, then reads the flag's first
 * emission with blockingFirst. Koin is stopped after every test so no context carries over into
 * the next one.
 */
package com.elnoro.phoenix.ema.subscribe

import arrow.core.Some
import com.android.billingclient.api.Purchase
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.AnalyticsTracker
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.gen.rxbilling.client.RxBilling
import com.gen.rxbilling.client.RxBillingImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SubscriberStatusTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Resolved when JUnit builds the test instance, so it is the tracker of that test's Koin
     * context.
     */
    private val tracker = KoinContextHandler.get().get<AnalyticsTracker>()

    @After
    fun stopKoinAfterTest() = stopKoin()

    /**
     * Writes the cached subscriber flag directly into the preference file and key the signed-out
     * path reads; commit() writes synchronously, so the flag is in place before the next read.
     */
    private fun cacheSubscriber(subscribed: Boolean) =
        app.getSharedPreferences("preference-app-subscriber", 0).edit().putBoolean("key-app-subscriber", subscribed).commit()

    @Test
    fun signedOutTheFlagComesFromTheCacheAndRefreshingWithNoPurchasesStoresFalseAndResetsTheDirectConversion() {
        cacheSubscriber(true)
        AndroidCommons.saveDirectConversion(app, 1)
        // No user is saved, so the flag comes from the cache just written.
        assertTrue(tracker.observeSubscription(app).blockingFirst())

        tracker.refreshSubscriptions(app)

        // Billing returns no purchases, so the refresh overwrites the cached true with false and
        // resets the direct conversion from 1 to -1.
        assertFalse(tracker.observeSubscription(app).blockingFirst())
        assertEquals(-1, AndroidCommons.getDirectConversion(app))
    }

    @Test
    fun aPlayPurchaseKeepsTheSubscriberFlagAndTheDirectConversion() {
        (KoinContextHandler.get().get<RxBilling>() as RxBillingImpl).purchases =
            listOf(Purchase("""{"productId":"any","purchaseToken":"token"}""", "signature"))
        AndroidCommons.saveDirectConversion(app, 1)

        // The check finds a Play purchase, which makes the reader a subscriber and leaves the
        // saved direct conversion of 1 as it was.
        tracker.checkActiveSubscription(app)

        assertTrue(tracker.observeSubscription(app).blockingFirst())
        assertEquals(1, AndroidCommons.getDirectConversion(app))
    }

    @Test
    fun withBillingUnavailableARefreshIsLoggedAndTheCachedFlagStays() {
        cacheSubscriber(true)
        (KoinContextHandler.get().get<RxBilling>() as RxBillingImpl).available = false

        tracker.refreshSubscriptions(app)

        // With billing unavailable the refresh only logs, so the earlier cached true is still what
        // is read.
        assertTrue(tracker.observeSubscription(app).blockingFirst())
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("Can't validate appsubscriber") })
    }

    @Test
    fun signedInWithASubscriptionTheEndDateDecides() {
        cacheSubscriber(true)
        val userService = KoinContextHandler.get().get<UserService>()
        val user = User("session", Some("Ann"), Some("Lee"), userId = "u1", subscriptionId = Some("s1"))

        // For a signed-in user only the end date counts: a past one gives false although the cache
        // holds true, and a far-future one gives true.
        userService.saveUser(user.copy(subscriptionEndDate = Some("2000-01-01T00:00:00")))
        assertFalse(tracker.observeSubscription(app).blockingFirst())

        userService.saveUser(user.copy(subscriptionEndDate = Some("2999-01-01T00:00:00")))
        assertTrue(tracker.observeSubscription(app).blockingFirst())
    }
}
