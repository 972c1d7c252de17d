/*
 * The purchase screen, driven by PurchaseViewModel. newIntent stores a request code and an
 * optional news analytics payload. onCreate hands both to the view model before observing its view
 * data, and it sets up the view only on first creation. Back goes to dismissing the subscribe
 * prompt. Activity results go to one of two view-model calls, chosen by the result code.
 */
package com.elnoro.phoenix.ema.view.signin.purchase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import arrow.core.Option
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.util.common.handleViewState
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState
import com.kansascity.trueblue.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class PurchaseActivity : AppCompatActivity() {

    private val purchaseViewModel: PurchaseViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        // Defaults to -1 when the extra is absent. Both values reach the view model before
        // setupPurchaseView runs below.
        purchaseViewModel.setRequestCode(intent.getIntExtra(KEY_REQUEST_CODE, -1))
        // With no payload extra, setNewsPayload is never called.
        intent.getParcelableExtra<NewsAnalyticsPayload>(KEY_NEWS_INFO)?.let { purchaseViewModel.setNewsPayload(it) }

        // The handler cast is unchecked for the generic argument, so each emitted handler must
        // match its state.
        purchaseViewModel.getPurchaseViewData().observe(this, Observer<Pair<PurchaseViewState, ViewHandler<*>>> { pair ->
            handleViewState(pair.first, pair.second as ViewHandler<PurchaseViewState>, purchaseViewModel)
        })
        // The view model outlives a recreation and keeps its subscriptions and state.
        if (savedInstanceState == null) purchaseViewModel.setupPurchaseView()
    }

    /**
     * super is not called, so whether Back closes the screen is decided by the view model.
     */
    override fun onBackPressed() = purchaseViewModel.dismissSubscribePrompt()

    /**
     * Back from creating an account after a signed-out purchase: RESULT_OK syncs the purchase to
     * it, anything else closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is passed on unchanged. RESULT_CANCELED and any custom result code all
        // go to onSignInResult.
        if (resultCode == Activity.RESULT_OK) purchaseViewModel.onActivityResult(this, requestCode)
        else purchaseViewModel.onSignInResult(this, requestCode)
    }

    companion object {
        private const val KEY_NEWS_INFO = "key_news_info"
        private const val KEY_REQUEST_CODE = "key_request_code"

        /**
         * The payload is stored as a Parcelable, matching getParcelableExtra in onCreate.
         */
        fun newIntent(context: Context, newsInfo: Option<NewsAnalyticsPayload>, requestCode: Int): Intent =
            Intent(context, PurchaseActivity::class.java).apply {
                putExtra(KEY_REQUEST_CODE, requestCode)
                // None adds no extra, so onCreate reads null and skips setNewsPayload.
                newsInfo.fold({ }, { putExtra(KEY_NEWS_INFO, it) })
            }
    }
}
