/*
 * Drives PurchaseActivity with the RxBillingImpl from Koin and the Backend. It covers the product
 * list with a cancelled buy, a device with no Play account, a purchase rejected for its signature,
 * and a failed sync that a retry completes. The billing object is cast to RxBillingImpl so a test
 * can set whether billing is available and which purchases it returns, push purchase updates and
 * read what was acknowledged. Billing and network results arrive asynchronously, so tests wait
 * with settleUntil, and many assertions then count log lines under the tracking tag.
 */
package com.elnoro.phoenix.ema.subscribe

import android.app.Activity
import android.content.DialogInterface
import android.provider.Settings
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import arrow.core.None
import com.android.billingclient.api.Purchase
import com.elnoro.phoenix.ema.AppStart
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity
import com.gen.rxbilling.client.PurchasesUpdate
import com.gen.rxbilling.client.RxBilling
import com.gen.rxbilling.client.RxBillingImpl
import com.kansascity.trueblue.R
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    private val backend = Backend().start()
    /**
     * Resolved from the global Koin context when the test instance is made; the cast throws if
     * Koin provides another RxBilling.
     */
    private val billing = KoinContextHandler.get().get<RxBilling>() as RxBillingImpl

    @After
    fun tearDown() {
        backend.stop()
        stopKoin()
    }

    /** Runs the main looper until the condition holds (the machine may be busy), ten seconds at most. */
    private fun settleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Returns quietly on timeout; the assertions after the wait then report the failure.
        while (!condition() && System.currentTimeMillis() < end) AppStart.settle(100)
    }

    private fun openPurchaseScreen(): Activity {
        val intent = PurchaseActivity.newIntent(RuntimeEnvironment.getApplication(), None, 1)
        // The screen counts as ready once at least one view has been added to the product list.
        return Robolectric.buildActivity(PurchaseActivity::class.java, intent).setup().get()
            .also { activity -> settleUntil { activity.findViewById<ViewGroup>(R.id.products).childCount > 0 } }
    }

    /**
     * A count rather than a yes or no, so tests can assert an event was logged exactly once.
     */
    private fun tracked(event: String) = ShadowLog.getLogsForTag("OmnitureService").count { it.msg.contains(event) }

    @Test
    fun thePurchaseScreenListsTheStoreProductsWithPlayPricesAndABuyEndsCancelled() {
        val activity = openPurchaseScreen()
        val texts = AppStart.visibleTexts(activity.window.decorView)
        // Each missing text is passed as its own assertion message.
        listOf("River City Star", "Digital Monthly", "$9.99", "Digital Annual", "$99.99").forEach { assertTrue(it, it in texts) }

        // findViewById returns the first product price button in the tree; tapping it starts the
        // buy, which here ends cancelled.
        activity.findViewById<Button>(R.id.productPrice)!!.performClick()
        settleUntil { tracked("Paywall: Google Play Subscribe Cancel") > 0 }

        assertEquals(1, tracked("Paywall: Google Play Subscribe Cancel"))
        // A cancelled buy acknowledges nothing.
        assertTrue(billing.acknowledged.isEmpty())
    }

    @Test
    fun withoutAPlayAccountTheScreenAsksToSignInToGoogleAndOpensAddAccount() {
        // Set before the activity is built, so the screen finds billing unavailable from the
        // start.
        billing.available = false
        val intent = PurchaseActivity.newIntent(RuntimeEnvironment.getApplication(), None, 1)
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java, intent).setup().get()
        settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's title is its first visible text.
        assertEquals(activity.getString(R.string.purchase_sign_in_dialog_title), AppStart.visibleTexts(dialog.window!!.decorView).first())
        assertEquals(1, tracked("Paywall: Google Play Purchase Failure"))
        // The positive button opens the system's add-account screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.settle(100)
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aPurchaseWithABadSignatureIsNeitherAcknowledgedNorSynced() {
        openPurchaseScreen()
        val purchase = Purchase("""{"productId":"digital_monthly","purchaseToken":"token-1","purchaseTime":1}""", "YmFk")

        // Delivered as a successful update with response code 0, as the billing client would
        // report a new purchase.
        billing.sendUpdate(PurchasesUpdate.Success(0, listOf(purchase)))
        settleUntil { tracked("Paywall: Google Play Purchase Failure") > 0 }

        assertEquals(1, tracked("Paywall: Google Play Purchase Failure"))
        assertTrue(billing.acknowledged.isEmpty())
        // No purchases request reaches the backend either.
        assertTrue(backend.requests.none { it.contains("purchases") })
    }

    @Test
    fun aFailedSyncShowsTheRetryDialogAndRetrySyncsThePurchaseToTheAccount() {
        // An existing backend user signs in first, so the synced purchase has an account to attach
        // to.
        KoinContextHandler.get().get<MppService>().signInWithPassword("reader@example.com", "reader-pass").subscribeOn(Schedulers.io()).blockingFirst()
        val activity = openPurchaseScreen()

        // Back from creating an account after a signed-out purchase: the sync finds no Play purchase.
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, null)
        settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.failed_sync), AppStart.visibleTexts(dialog.window!!.decorView).first())

        // Before the retry, billing returns one purchase with an order id, so the retried sync
        // finds a purchase to send.
        billing.purchases = listOf(Purchase("""{"orderId":"GPA.1","productId":"digital_monthly","purchaseToken":"token-1","purchaseTime":1}""", "c2ln"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The retry posts the purchase to the backend, which then holds an active subscription on
        // that account.
        assertTrue(backend.requests.any { it.endsWith("/purchases") })
        assertTrue(backend.accounts.users.first { it.email == "reader@example.com" }.subscriptions.any { it.status == "ACTIVE" })
    }
}
