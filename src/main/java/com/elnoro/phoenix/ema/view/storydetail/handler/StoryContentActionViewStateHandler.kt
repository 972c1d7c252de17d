/*
 * Routes a link tapped inside story content to an action chosen from the URL text: inline video,
 * inline picture viewer, in-app browser, phone dialer or email composer. Only the Fragment side of
 * the context acts, and only while that fragment has a context. The branches are tested in order,
 * so a URL that matches several tests takes the first one.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.apptentive.android.sdk.Apptentive
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.SectionNameFormatter
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowserHolder
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailFragment
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryContentActionViewData
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel

object StoryContentActionViewStateHandler: ViewHandler<StoryContentActionViewData> {
    // Inline picture links carry the item id as "picture<digits>"
    private val pictureLinkRegex = "picture([0-9]+)".toRegex()

    /**
     * Wraps an ACTION_SENDTO intent for the mailto URL in a system chooser with an empty title.
     */
    private fun Context.composeEmail(url: String) {
        val email = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
        email.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        this.startActivity(Intent.createChooser(email, ""))
    }

    private fun Context.dialNumber (url: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.data = Uri.parse(url)
        // The dialer starts only when some app resolves ACTION_DIAL; otherwise the tap is ignored.
        if (intent.resolveActivity(this.packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Records the external link on the view model and opens the URL in the in-app browser under a
     * section name derived from the URL. It then reports the same URL as a possible ad click.
     */
    private fun openInBrowser(context: Context, viewModel: StoryDetailViewModel, url: String, news: News) {
        val sectionName = SectionNameFormatter.format(url)
        viewModel.trackExternalLink(news)
        InAppBrowserHolder.open(sectionName, context, url)
        StoryDetailBaseUI.trackAdClick(url, context)
    }

    private fun showInlinePicture(fragment: StoryDetailFragment, url: String, currentNews: News) {
        // For a URL containing "picture123", group 0 is "picture123" and substringAfter leaves
        // "123"; with no match, pictureId is null.
        val pictureId = pictureLinkRegex.find(url)?.groupValues?.get(0)
            ?.run { substringAfter("picture") }
        // single throws unless exactly one inline item has this id, so the URL must name an
        // existing item; a null inlineItems list gives a null lead item.
        val leadItem = currentNews.inlineItems?.single { leadItem -> leadItem.id == pictureId }
        val activity = fragment.activity as Activity
        AndroidCommons.openPhotoViewer(
            activity = activity,
            leadItems = listOf(leadItem),
            currentNews = currentNews,
            byLine = StoryDetailBaseUI.byLineText.invoke(
                currentNews,
                fragment.resources.getString(R.string.image_byline),
                fragment.resources.getString(R.string.image_byline_and)
            )
        )
    }

    private fun Context.playInlineVideo(url: String, currentNews: News, ads: Ads) {
        // The id is the text between "localhost/" and "-videoIngest", so
        // ".../localhost/abc-videoIngest" gives "abc"; singleOrNull yields null when no item or
        // several items match.
        val leadItem = currentNews.inlineItems?.singleOrNull { inlineItem ->
            inlineItem.id == url.substringBefore("-videoIngest").substringAfter("localhost/")
        }
        val intent = VideoPlayerActivity.createIntent(currentNews, ads, leadItem)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        Apptentive.engage(this, "play_video")
    }

    override fun <V : BaseViewModel> StoryContentActionViewData.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map { fragment ->
            fragment.context?.let { context ->
                if(url.contains("-videoIngest", true)) {
                    context.playInlineVideo(url, currentNews, ads)
                } else if (url.contains(pictureLinkRegex)) {
                    // Picture links need the fragment to be a StoryDetailFragment; any other
                    // fragment fails the cast.
                    showInlinePicture(fragment as StoryDetailFragment, url, currentNews)
                } else if (url.contains("http", true)) {
                    openInBrowser(context, viewModel as StoryDetailViewModel, url, currentNews)
                } else if(url.startsWith("tel:", true)) {
                    context.dialNumber(url)
                } else if(url.startsWith("mailto")) {
                    context.composeEmail(url)
                }
            }
        }
    }
}
