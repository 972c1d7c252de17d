/*
 * Fills the story detail fragment's header views from the current news item when an OnViewInit
 * state arrives. perform handles only a Fragment context, casts it to StoryDetailFragment and runs
 * each helper in turn; each helper looks up its own view by id, so they share no state beyond the
 * fragment's view. When their data is missing, several helpers leave their view untouched, while
 * the timestamp and topic views are hidden instead.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.ui.ContentTypeUtils
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailFragment
import com.elnoro.phoenix.ema.viewmodel.storyDetail.OnViewInit

object OnCreateStoryDetailViewStateHandler : ViewHandler<OnViewInit> {

    /**
     * Builds the byline from the news and the two localized joining strings; a blank result leaves
     * the author view as the layout set it, so an empty byline is never shown.
     */
    private fun StoryDetailFragment.applyByline(news: News) {
        val bylineText =
            StoryDetailBaseUI.byLineText(
                news,
                resources.getString(R.string.image_byline),
                resources.getString(R.string.image_byline_and)
            )
        if (bylineText.isNotBlank()) {
            requireView().findViewById<TextView>(R.id.authorNameTextView).apply {
                visibility = View.VISIBLE
                text = bylineText
            }
        }
    }

    /**
     * Shows the credit only when it is non-null and non-blank; otherwise the credit view is not
     * touched.
     */
    private fun StoryDetailFragment.applyCredit(news: News) {
        val creditStr = news.credit
        // Video ingest assets never show a credit line
        if (news.assetType != "videoIngest" && creditStr.isNullOrBlank().not()) {
            requireView().findViewById<TextView>(R.id.creditTextView)
                .apply { text = creditStr }
                .apply { visibility = View.VISIBLE }
        }
    }

    private fun StoryDetailFragment.applyPhotoCountOrByline(news: News) {
        // Galleries with more than one image show a photo count instead of a byline: a gallery
        // with imageCount 3 gets the count, while one with imageCount 1 falls through to
        // applyByline.
        if (ContentTypeUtils.isPhotoGallery(news.newsType) && news.imageCount > 1) {
            StoryDetailBaseUI.setPhotosCount(
                news,
                getViewSaved()?.findViewById<TextView>(R.id.photosCountNumber)
            )
        } else {
            applyByline(news)
        }
    }

    private fun StoryDetailFragment.applyTitle(title: String?) {
        requireView().findViewById<TextView>(R.id.newsTitleTextView)
            .apply { text = title }
    }

    private fun StoryDetailFragment.applyLeadItem(item: LeadItem?) {
        // A null lead item leaves the tout container unchanged; the description uses the last
        // leadtext entry, and an empty or null list gives null text.
        if (item != null) {
            view?.findViewById<ConstraintLayout>(R.id.toutContainer)
                ?.apply { visibility = View.VISIBLE }
            view?.findViewById<TextView>(R.id.seriesTitle)?.text = item.title
            view?.findViewById<TextView>(R.id.seriesDescription)?.text = item.leadtext?.lastOrNull()?.text
        }
    }

    private fun applyTimeStamp(
        fragment: StoryDetailFragment,
        timezone: MarketTimezone?,
        modifiedDate: Int?
    ) {
        val abbreviation = timezone?.abbreviation
        // Formatting the stamp needs both the modified date and a non-blank timezone abbreviation;
        // if either is missing the view is hidden, while the other branch only sets the text and
        // leaves visibility as it is.
        if (modifiedDate == null || abbreviation.isNullOrBlank()) {
            fragment.view?.findViewById<TextView>(R.id.timeStampTextView)?.apply {
                visibility = View.GONE
            }
        } else {
            fragment.view?.findViewById<TextView>(R.id.timeStampTextView)?.apply {
                text = TimeUtils.formatTimeStamp(modifiedDate.toLong(), abbreviation, context)
            }
        }
    }

    private fun StoryDetailFragment.applyTopic(topic: String?) {
        if (topic.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.topicTitleTextView).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.topicTitleTextView).apply {
                text = topic
                visibility = View.VISIBLE
            }
        }
    }

    override fun <V : BaseViewModel> OnViewInit.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // map runs only for the Right (Fragment) side, so an Activity context does nothing; the
        // cast throws if the fragment is not a StoryDetailFragment.
        context.map {
            val fragment = it as StoryDetailFragment
            fragment.apply {
                applyTitle(currentNews.title)
                applyTopic(currentNews.topic)
                applyTimeStamp(fragment, marketTimeZone, currentNews.modifiedDate)
                applyCredit(currentNews)
                applyLeadItem(currentNews.storiesTout)
                applyPhotoCountOrByline(currentNews)
            }
        }
    }
}
