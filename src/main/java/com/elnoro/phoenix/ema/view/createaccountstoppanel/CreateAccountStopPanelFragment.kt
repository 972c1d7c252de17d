package com.elnoro.phoenix.ema.view.createaccountstoppanel

import android.os.Bundle
import androidx.fragment.app.Fragment

class CreateAccountStopPanelFragment : Fragment() {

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
