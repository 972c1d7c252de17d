/*
 * Shows a panel for connection errors and API errors, and tells the host activity to retry once
 * the user asks or the network comes back. Button clicks go to NoConnectionViewModel, which turns
 * them into states; the fragment observes that LiveData and routes each state in handleState.
 * Network changes reach it the same way. The host must implement RetryListener. showError can also
 * be called directly, and the buttons it shows depend on the exception type.
 */
package com.elnoro.phoenix.ema.view.noconnection

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.exception.GenericException
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.util.common.getTag
import com.elnoro.phoenix.ema.util.common.logMessage
import org.koin.androidx.viewmodel.ext.android.viewModel

class NoConnectionFragment : Fragment() {
    /**
     * Called only after the panel has been hidden, either from the retry button or when a
     * NetworkState reports a connection.
     */
    interface RetryListener {
        fun onRetryButtonClick()
    }

    /**
     * Set in onAttach from the host context and null before that, so the safe calls skip notifying
     * until attach.
     */
    private var retryListener: RetryListener? = null
    /**
     * Kept from onCreateView so showMessage and hideView can toggle the panel without another
     * lookup; it is null before the view exists.
     */
    private var noConnectionView: RelativeLayout? = null

    private val viewModel: NoConnectionViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_no_connection, container, false)
        noConnectionView = view.findViewById(R.id.noConnectionView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With viewLifecycleOwner, observation ends when the view is destroyed, so handleState
        // never runs against a missing view. LiveData also replays its current value, so the
        // initial network state seeded by the view model is handled right away.
        viewModel.getState().observe(
                viewLifecycleOwner,
                Observer { state -> handleState(state) }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement RetryListener.
        retryListener = context as RetryListener
    }

    /**
     * Clicks only write a state to the view model; the hide and retry happen later, when
     * handleState receives that state.
     */
    private fun bindClickListeners() {
        requireView().findViewById<ImageView>(R.id.noConnectionCloseButton).setOnClickListener {
            viewModel.onCloseClicked()
        }

        requireView().findViewById<ImageView>(R.id.noConnectionRetryButton).setOnClickListener {
            viewModel.onRetryClicked()
        }
    }

    private fun showMessage(message: String) {
        noConnectionView?.visibility = View.VISIBLE
        val textView = requireView().findViewById<TextView>(R.id.noConnectionTextView)
        // messageId is treated as the name of a string resource and resolved at runtime against
        // the app package, not as a resource id.
        textView.text = getString(this.resources.getIdentifier(message, "string", context?.packageName))
    }

    /**
     * Only one of the two buttons is shown at a time: a no-network error offers only close, and
     * any other error offers only retry.
     */
    private fun updateButtons(exception: GenericException) {
        if (exception is ApiException.NoNetworkConnectionException) {
            view?.findViewById<ImageView>(R.id.noConnectionCloseButton)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.noConnectionRetryButton)?.visibility = View.GONE
        } else {
            view?.findViewById<ImageView>(R.id.noConnectionCloseButton)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.noConnectionRetryButton)?.visibility = View.VISIBLE
        }
    }

    /**
     * A connected state acts like a retry, hiding the panel and then notifying the host. A
     * disconnected state goes through showError, so close is shown and retry is hidden.
     */
    fun handleNetworkState(data: NetworkState) {
        if (data.isConnected) {
            hideView()
            retryListener?.onRetryButtonClick()
        } else {
            // The empty failed and shown section names are never compared, because the no-network
            // branch matches first.
            this.showError(ApiException.NoNetworkConnectionException(), "", "")
        }
    }

    fun hideView() {
        noConnectionView?.visibility = View.GONE
    }

    fun showError(exception: GenericException, failedSectionName: String, shownSectionName: String) {
        updateButtons(exception)
        // Other errors show a message only when shownSectionName equals failedSectionName.
        // Otherwise the buttons change but the view's visibility is left as it was.
        when {
            exception is ApiException.NoNetworkConnectionException -> {
                this.showMessage(exception.messageId)
            }
            shownSectionName == failedSectionName -> {
                this.showMessage(exception.messageId)
            }
        }
    }

    /**
     *  Forward result state to appropriate listener
     * */
    private fun handleState(state: ConnectionState?) {
        // CloseState and RetryState come from the button clicks, and NetworkState comes from the
        // view model's initial check or its connectivity callback.
        when (state) {
            CloseState -> hideView()
            RetryState -> retry()
            is NetworkState -> handleNetworkState(state)
            null -> logMessage(this, getTag(this), "data should not be null")
        }
    }

    private fun retry() {
        hideView()
        retryListener?.onRetryButtonClick()
    }

    companion object
}
