/*
 * Binds a SetStoryData state to a StoryDetailFragment by wiring the main stage tap, configuring
 * the article WebView, loading the story HTML and setting up the next-story footer. perform acts
 * only on the Fragment side of the Either and ignores the Activity side. Inside loadStoryContent
 * the order matters: the FullScreenChromeClient is stored on the fragment before setupWebView
 * reads it back. The WebView callbacks feed back into the flow: page finish loads the ad using the
 * web content height, and URL taps go to the view model.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.ui.ContentTypeUtils
import com.elnoro.phoenix.ema.util.ui.FullScreenChromeClient
import com.elnoro.phoenix.ema.util.ui.NewsWebViewClient
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebView
import com.elnoro.phoenix.ema.util.ui.WebViewCallback
import com.elnoro.phoenix.ema.view.advertisement.AdvertisementFragment
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.fragment.MainStageAreaView
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailFragment
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SetStoryData
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel

object ShowNewsContentViewStateHandler : ViewHandler<SetStoryData> {

    /**
     * Expects the fragment to be a StoryDetailFragment and the view model a StoryDetailViewModel;
     * any other type makes the casts throw a ClassCastException.
     */
    override fun <V : BaseViewModel> SetStoryData.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.map {

            it as StoryDetailFragment

            // The main stage is wired before the content loads; isAudio is computed once here and
            // used only for choosing the tap handler.
            setupMainStage(
                it,
                viewModel as StoryDetailViewModel,
                currentNews,
                ads,
                ContentTypeUtils.isAudio(currentNews)
            )

            // viewModel is already smart-cast to StoryDetailViewModel by the cast in the previous
            // call's arguments.
            loadStoryContent(
                it, viewModel,
                ads,
                currentNews,
                body
            )
        }
    }

    /**
     * The "video" match ignores case, so a content type of "Video" or "VIDEO" also takes the
     * video-player path.
     */
    private fun setupMainStage(
        storyDetailFragment: StoryDetailFragment,
        storyDetailViewModel: StoryDetailViewModel,
        currentNews: News,
        ads: Ads?,
        isAudio: Boolean
    ) {
        // Other sections without audio or playable media open the gallery on tap. The video
        // section, or playable media, gets the video player. Audio outside the video section with no playable media
        // gets no tap handler.
        if (!(AndroidCommons.sectionContentType(currentNews.sectionName)).equals("video", true) && !isAudio && !storyDetailViewModel.hasPlayableMedia) {
            // If the fragment has no view yet, the safe calls make this a no-op and the stage gets
            // no listener.
            storyDetailFragment.view?.findViewById<MainStageAreaView>(R.id.mainStageAreaView)?.run {
                setOnClickListener {
                    storyDetailViewModel.loadGallery(currentNews)
                }
            }
        } else if ((AndroidCommons.sectionContentType(currentNews.sectionName)).equals("video", true) || storyDetailViewModel.hasPlayableMedia) {
            setupVideoPlayer(storyDetailFragment, storyDetailViewModel, ads)
        }
    }

    /**
     * Does nothing when the fragment is not attached or when no AdvertisementFragment child
     * exists. It passes the view model's currentNews, not a parameter, together with the height
     * measured by the caller.
     */
    private fun showAdvertisement(storyDetailFragment: StoryDetailFragment,
                                  storyDetailViewModel: StoryDetailViewModel,
                                  ads: Ads?, height: Int) {
        if (storyDetailFragment.isAdded) {
            (storyDetailFragment.childFragmentManager.findFragmentById(R.id.advertisementFragment) as? AdvertisementFragment)?.run {
                loadAdvertisement(storyDetailViewModel.currentNews, ads, height)
            }
        }
    }

    /**
     * An empty nextStoryTitle hides the footer. Otherwise the title is shown and a tap calls the
     * listener's onShowNextStory; a null listener makes the tap do nothing.
     */
    private fun setupNextStoryFooter(storyDetailFragment: StoryDetailFragment, storyDetailViewModel: StoryDetailViewModel) {
        storyDetailFragment.view?.findViewById<RelativeLayout>(R.id.nextStoryFooterContainer)?.run {
            if (storyDetailViewModel.nextStoryTitle.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                storyDetailFragment.view?.findViewById<TextView>(R.id.nextStoryFooterTitle)?.run {
                    text = storyDetailViewModel.nextStoryTitle
                }
                setOnClickListener { storyDetailFragment.listener?.onShowNextStory() }
            }
        }
    }

    /**
     * Replaces any previous client on the WebView. Both callbacks act only when ads is non-null;
     * URL loading also needs a non-null activity, or this callback drops the URL.
     */
    private fun setupWebView(storyDetailFragment: StoryDetailFragment, storyDetailViewModel: StoryDetailViewModel, ads: Ads?, currentNews : News) {
        storyDetailFragment.view?.findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.run {
            webViewClient = NewsWebViewClient(ads, currentNews, storyDetailFragment.activity, object : WebViewCallback {
                override fun onPageFinished(ads: Ads?, webView: WebView) {
                    // Uses the content height at page finish, so the ad is sized against the
                    // rendered article rather than the view's own height.
                    ads?.let { showAdvertisement(storyDetailFragment, storyDetailViewModel, ads, webView.contentHeight) }
                }

                override fun onUrlLoading(url: String, currentNews: News, activity: Activity?, ads: Ads?) {
                    ads?.let { activity?.let { storyDetailViewModel.showContentAction(url, currentNews, ads) } }
                }

            })
        }
        // Reads the chrome client that loadStoryContent stored just before calling this method; if
        // it is null, no chrome client is attached.
        storyDetailFragment.webChromeClient?.run {
            storyDetailFragment.view?.findViewById<VideoEnabledWebView>(R.id.newsContentWebView)!!.webChromeClient = this
        }
    }

    /**
     * The lead asset is looked up on each tap, so it reflects the view model's currentNews at
     * click time rather than at setup.
     */
    private fun setupVideoPlayer(storyDetailFragment: StoryDetailFragment, storyDetailViewModel: StoryDetailViewModel, ads: Ads?) {
        storyDetailFragment.view?.findViewById<MainStageAreaView>(R.id.mainStageAreaView)?.run {
            setOnClickListener {
                // A null leadItems, or a list with no "videoIngest" item, gives a null leadAsset.
                val leadAsset = storyDetailViewModel.currentNews.leadItems?.firstOrNull { leadItem ->
                    leadItem.assetType == "videoIngest" }
                val playVideoAction = {
                    storyDetailFragment.startActivity(
                        VideoPlayerActivity.createIntent(storyDetailViewModel.currentNews, ads, leadAsset))
                }
                // For the story at index 0, the start action is handed to the shared view model's
                // playVideo instead of running immediately; every other index starts the player
                // right away.
                if (storyDetailViewModel.newsIndex == 0) {
                    storyDetailFragment.sharedStoryDetailViewModel.playVideo(storyDetailViewModel.currentNews, playVideoAction)
                } else {
                    playVideoAction.invoke()
                }
            }
        }
    }

    private fun loadStoryContent(storyDetailFragment: StoryDetailFragment,
                                 storyDetailViewModel: StoryDetailViewModel,
                                 ads: Ads?,
                                 currentNews : News,
                                 html: String
    ) {

        // requireView throws if the fragment has no view, so this must run only while the
        // fragment's view exists, unlike the safe-call lookups elsewhere.
        val constraintLayout = storyDetailFragment.requireView().findViewById<ConstraintLayout>(R.id.storyDetailContent)
        val fullScreenLayout = storyDetailFragment.requireView().findViewById<RelativeLayout>(R.id.videoLayout)
        // Stored on the fragment before setupWebView runs, because setupWebView reads the client
        // from this property.
        storyDetailFragment.webChromeClient = FullScreenChromeClient(constraintLayout, fullScreenLayout)
        storyDetailFragment.webChromeClient?.setFullScreenCallback(createFullScreenListener(storyDetailFragment))
        setupWebView(storyDetailFragment, storyDetailViewModel, ads, currentNews)
        storyDetailFragment.view?.findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.loadDataWithBaseURL(
            "http://localhost", html, "text/html; charset=UTF-8", "UTF-8", null)
        // The footer is configured last, once the content load has been started.
        setupNextStoryFooter(storyDetailFragment, storyDetailViewModel)
    }

    // Switches window flags and system UI when the web content enters or leaves fullscreen.
    private fun createFullScreenListener(storyDetailFragment: StoryDetailFragment): FullScreenChromeClient.FullScreenCallback {
        return object : FullScreenChromeClient.FullScreenCallback {
            override fun onFullScreenChanged(isEnabled: Boolean) {
                // Rotation is requested only when entering fullscreen on a non-tablet; leaving
                // fullscreen always passes false.
                storyDetailFragment.listener?.onFullScreenRotation(isEnabled && !storyDetailFragment.isTablet())

                // The window's attributes are edited here and reassigned below, since changes to
                // the attributes object take effect only when set back on the window.
                val layoutParams = if (isEnabled) {
                    storyDetailFragment.activity?.window?.attributes?.apply {
                        flags = flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                    }
                } else {
                    storyDetailFragment.activity?.window?.attributes?.apply {
                        flags = flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                    }
                }

                // Keep-screen-on follows the fullscreen state. For example, leaving fullscreen
                // with flags FULLSCREEN|KEEP_SCREEN_ON clears just those two bits and leaves all
                // other bits unchanged.
                layoutParams?.run {
                    flags = if (isEnabled) {
                        flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    } else {
                        flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                    }
                }
                // When the activity or window is null, layoutParams is null and nothing is
                // applied.
                storyDetailFragment.activity?.window?.attributes = layoutParams

                // This assigns the value rather than OR-ing it in. LOW_PROFILE dims the system
                // bars, and VISIBLE (zero) clears every system UI flag, including any flags set
                // elsewhere.
                storyDetailFragment.activity
                    ?.window?.decorView?.systemUiVisibility =
                    if (isEnabled) View.SYSTEM_UI_FLAG_LOW_PROFILE else View.SYSTEM_UI_FLAG_VISIBLE
            }

        }
    }
}
