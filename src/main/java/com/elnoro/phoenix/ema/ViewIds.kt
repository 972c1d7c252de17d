package com.elnoro.phoenix.ema

import androidx.annotation.IdRes
import com.kansascity.trueblue.R

/** The view ids the code reaches through this object; each is the R.id of the same name. */
object ViewIds {
    @IdRes val appBarLayout = R.id.appBarLayout
    @IdRes val articleHeader = R.id.articleHeader
    @IdRes val authorNameTextView = R.id.authorNameTextView
    @IdRes val cardViewTitle = R.id.cardViewTitle
    @IdRes val creditTextView = R.id.creditTextView
    @IdRes val gradientLeadAsset = R.id.gradientLeadAsset
    @IdRes val headLine = R.id.headLine
    @IdRes val leadAssetImageView = R.id.leadAssetImageView
    @IdRes val leadAssetImageViewBlurred = R.id.leadAssetImageViewBlurred
    @IdRes val leadAssetProgressBar = R.id.leadAssetProgressBar
    @IdRes val loading_indicator = R.id.loading_indicator
    @IdRes val mainStageAreaView = R.id.mainStageAreaView
    @IdRes val newsContentWebView = R.id.newsContentWebView
    @IdRes val newsTitleTextView = R.id.newsTitleTextView
    @IdRes val nextStoryFooterContainer = R.id.nextStoryFooterContainer
    @IdRes val nextStoryFooterTitle = R.id.nextStoryFooterTitle
    @IdRes val noConnectionCloseButton = R.id.noConnectionCloseButton
    @IdRes val noConnectionRetryButton = R.id.noConnectionRetryButton
    @IdRes val noConnectionTextView = R.id.noConnectionTextView
    @IdRes val noConnectionView = R.id.noConnectionView
    @IdRes val numberOfFacebookComments = R.id.numberOfFacebookComments
    @IdRes val photosCount = R.id.photosCount
    @IdRes val playStoryDetailVideoImage = R.id.playStoryDetailVideoImage
    @IdRes val seriesDescription = R.id.seriesDescription
    @IdRes val seriesTitle = R.id.seriesTitle
    @IdRes val showMoreStoriesButton = R.id.showMoreStoriesButton
    @IdRes val stop_paywall_container = R.id.stop_paywall_container
    @IdRes val storyAdhesionAdsContainer = R.id.storyAdhesionAdsContainer
    @IdRes val storyDetailContent = R.id.storyDetailContent
    @IdRes val storyViewPager = R.id.storyViewPager
    @IdRes val timeStampTextView = R.id.timeStampTextView
    @IdRes val topicTitleTextView = R.id.topicTitleTextView
    @IdRes val toutContainer = R.id.toutContainer
    @IdRes val videoLayout = R.id.videoLayout
}
