package com.elnoro.phoenix.ema.view.advertisement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

/**
 * The advertisement slot below a story's body. It stays empty until an ad is loaded into it.
 */
class AdvertisementFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    fun loadAdvertisement(news: News, ads: Ads?, webContentHeight: Int) {
    }
}
