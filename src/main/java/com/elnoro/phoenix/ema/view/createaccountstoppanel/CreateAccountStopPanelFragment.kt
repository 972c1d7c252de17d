package com.elnoro.phoenix.ema.view.createaccountstoppanel

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.elnoro.phoenix.ema.util.common.bindViewHandler
import com.elnoro.phoenix.ema.view.createaccountstoppanel.handlers.OpenCreateAccountHandler
import com.elnoro.phoenix.ema.view.createaccountstoppanel.handlers.OpenSignInHandler
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.kansascity.trueblue.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The stop panel asking a reader to create an account on the market (or to sign in) to keep reading.
 */
class CreateAccountStopPanelFragment : Fragment() {

    private val sharedStoryDetailViewModel: SharedStoryDetailViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_create_account_stop_panel, container, false)
        view.findViewById<TextView>(R.id.createAccountMessage).text =
                getString(R.string.create_account_stop_panel_message, arguments?.getString(KEY_MARKET_NAME).orEmpty())
        view.findViewById<View>(R.id.createAccountButton).setOnClickListener {
            bindViewHandler(CreateAccountAction, OpenCreateAccountHandler, sharedStoryDetailViewModel)
        }
        view.findViewById<View>(R.id.signInButton).setOnClickListener {
            bindViewHandler(SignInAction, OpenSignInHandler, sharedStoryDetailViewModel)
        }
        return view
    }

    /**
     * Request 1 (sign in) goes to the shared view model like the other panels; after creating an account
     * (request 2) the story screen's onStart checks the panel again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) sharedStoryDetailViewModel.handleActivityResult(resultCode, data)
        else super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val KEY_MARKET_NAME = "key_market_name"
        private const val KEY_NEWS_ID = "key_news_id"

        fun newInstance(marketName: String, newsId: String) = CreateAccountStopPanelFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_MARKET_NAME, marketName)
                putString(KEY_NEWS_ID, newsId)
            }
        }
    }
}
