package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState
import com.kansascity.trueblue.R

/**
 * Shows the purchase screen's whole state: the market, each product with its Play price, the
 * links, the loader and the alert. The alert's button hands its request code back to the view
 * model (1 opens the system add-account screen, 2 runs the purchase sync again).
 */
object PurchaseViewHandler : ViewHandler<PurchaseViewState> {

    private var shown: Pair<Activity, AlertDialogContent>? = null
    private var dialog: AlertDialog? = null

    override fun <V : BaseViewModel> PurchaseViewState.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.mapLeft { activity ->
            val model = viewModel as PurchaseViewModel
            activity.findViewById<TextView>(R.id.marketName).text = marketName
            activity.findViewById<TextView>(R.id.marketUrl).text = marketUrl
            val container = activity.findViewById<ViewGroup>(R.id.products)
            container.removeAllViews()
            products.forEach { product ->
                val item = activity.layoutInflater.inflate(R.layout.purchase_product_item, container, false)
                item.findViewById<TextView>(R.id.productTitle).text = product.first.title.getOrElse { product.second.title }
                item.findViewById<TextView>(R.id.productDescription).text = product.first.description.getOrElse { product.second.description }
                item.findViewById<TextView>(R.id.productPrice).apply {
                    text = product.second.price
                    setOnClickListener { model.onPurchaseClick(activity, product) }
                }
                container.addView(item)
            }
            showLink(activity.findViewById(R.id.termsOfService), termsOfService, model)
            showLink(activity.findViewById(R.id.privacyPolicy), privacyPolicy, model)
            activity.findViewById<View>(R.id.loader).visibility =
                if (showLoader.getOrElse { false }) View.VISIBLE else View.GONE
            showAlert(activity, errorMessage, model)
            when {
                // Bought while signed out: the purchase is synced once an account is created
                // (request 2, see PurchaseActivity.onActivityResult).
                justPurchased.getOrElse { false } ->
                    activity.startActivityForResult(CreateAccountActivity.newIntent(activity), 2)
                dismissSubscriptionPrompt.getOrElse { false } -> {
                    showAlert(activity, null, model)
                    activity.setResult(if (purchaseSynced.getOrElse { false }) Activity.RESULT_OK else Activity.RESULT_CANCELED)
                    activity.finish()
                }
            }
        }
    }

    private fun showLink(view: TextView, url: String, model: PurchaseViewModel) {
        view.visibility = if (url.isBlank()) View.GONE else View.VISIBLE
        view.setOnClickListener { model.openExternalLink(view.context, url) }
    }

    /**
     * The state keeps its alert through later copies, so an alert already shown in this activity
     * is not shown again; a null alert closes it.
     */
    private fun showAlert(activity: Activity, content: AlertDialogContent?, model: PurchaseViewModel) {
        if (content != null && shown == activity to content) return
        dialog?.dismiss()
        dialog = null
        shown = content?.let { activity to it }
        if (content == null) return
        dialog = AlertDialog.Builder(activity)
            .setTitle(content.title)
            .setMessage(content.message)
            .setPositiveButton(content.positiveButtonText, DialogInterface.OnClickListener { _, _ ->
                model.onActivityResult(activity, content.requestCode)
            })
            .setCancelable(content.cancelable)
            .show()
    }
}
