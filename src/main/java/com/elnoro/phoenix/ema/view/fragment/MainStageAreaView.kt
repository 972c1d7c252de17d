/*
 * Header view for a story's lead asset that inflates its layout into itself, sizes itself from the
 * screen dimensions and fades and slides its overlay icons as an AppBarLayout collapses.
 * showLeadAsset hands the image views and two callbacks to StoryDetailBaseUI.setLeadAsset, picks
 * which overlay icon shows from the news type, then sets the height. Once addViewParallaxEffect
 * registers the view, onOffsetChanged records in isCollapse whether the bar is fully collapsed,
 * and setMainStageAreaSize reads that flag to stop resizing while collapsed.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.google.android.material.appbar.AppBarLayout
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.view.MainStageAreaAppCompatImageView
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI

class MainStageAreaView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), AppBarLayout.OnOffsetChangedListener {

    val inflater = LayoutInflater.from(context)

    /**
     * True only when the offset's magnitude equals totalScrollRange; only onOffsetChanged sets it.
     */
    var isCollapse = false

    /**
     * With attachToRoot true, inflate returns the root, so view is this layout itself; the cast in
     * showLeadAsset relies on that, and view.layoutParams are this view's own params.
     */
    val view: View = inflater.inflate(R.layout.main_stage_area_view, this, true)


    /**
     * Kotlin initializes in declaration order, so this runs after the layout is inflated but
     * before the lambda properties declared further down are assigned.
     */
    init {
        // This method is being used for appBarLayout offset listener but is set during view inflation.
        setGradient()
        setMainStageAreaSize()
    }
        private fun alphaAndMovementChange(initialPosition: Float, animatedView: View, appBarLayout: AppBarLayout, y: Int) {
        // With a scroll range of 400 and y = -100 the fraction is 0.25, so alpha is 0.5 and the
        // view ends at opacity 0.5; it reaches 0 at half collapse.
        val alpha = (Math.abs(y).toFloat() / appBarLayout.totalScrollRange) * alphaMultiplier
        val movement = Math.abs(y).toFloat() / appBarLayout.totalScrollRange / movementMultiplier
        setRelativeAlpha(alpha, animatedView)
        animatedView.y = getCurrentVerticalPosition(initialPosition, movement, appBarLayout)

        // Stops resizing once the bar is fully collapsed.
        if (Math.abs(y) < appBarLayout.totalScrollRange) setMainStageAreaSize()
    }

     private fun getCurrentVerticalPosition(initialY: Float, percentage: Float, appBarLayout: AppBarLayout): Float {
        // The range cancels out, leaving initialY * (1 - percentage); for initialY 500 and
        // fraction 0.25, percentage is about 0.139 and y is about 430.6.
        return ((1 - percentage) * appBarLayout.totalScrollRange) * initialY / appBarLayout.totalScrollRange
    }

    /**
     * Portrait with a 1080 display width gives 1080 / 3 * 2 = 720; non-portrait tablets first
     * subtract 360, so a width of 1920 gives 1040; any other case uses the landscape height.
     */
    private fun getMainStageAreaHeight(): Int {
        return when {
            resources.getBoolean(R.bool.isPortrait) -> getMainStageAreaWidthPortrait(0)
            resources.getBoolean(R.bool.isTablet) -> getMainStageAreaWidthPortrait(360)
            else -> getMainStageAreaHeightLandscape()
        }
    }

    private fun setGradient() {
        val gradient = findViewById<View>(R.id.gradientLeadAsset)
        gradient.visibility = View.GONE
    }

    private fun setPhotoCount(newsType: NewsType) {
        if (newsType == NewsType.PHOTOS_STORY_CELL) {
            val photosCount = findViewById<LinearLayout>(R.id.photosCount)
            photosCount?.visibility = View.VISIBLE
        }
    }

    /**
     * Runs before setPhotoCount in showLeadAsset, so a photos story flagged as having video gets
     * its count hidden here and then shown again.
     */
    private fun setPlayIcon(newsType: NewsType, isStandardStoryWithVideo: Boolean) {
        if (newsType == NewsType.VIDEO_STORY_CELL || isStandardStoryWithVideo) {
            val photosCount = findViewById<LinearLayout>(R.id.photosCount)
            photosCount?.visibility = View.GONE
            val playIcon = findViewById<ImageView>(R.id.playStoryDetailVideoImage)
            playIcon?.visibility = View.VISIBLE
        }
    }

    private fun setRelativeAlpha(percentage: Float, container: View) {
        container.alpha = 1 - percentage
    }

    private var disableLeadAssetProgressBar = {
        val leadAssetProgressBar = findViewById<ProgressBar>(R.id.leadAssetProgressBar)
        leadAssetProgressBar?.visibility = View.GONE
    }

    /**
     * Receives width then height and passes them to transform as height then width.
     */
    private val transformLeadImageView: (Int, Int) -> Unit = { width: Int, height: Int ->
        val leadAssetImageView = findViewById<MainStageAreaAppCompatImageView>(R.id.leadAssetImageView)
        leadAssetImageView?.transform(height, width)
    }

    fun addViewParallaxEffect(appBarLayout: AppBarLayout?) {
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this)
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        isCollapse = Math.abs(verticalOffset) == appBarLayout.totalScrollRange
        // The play icon only fades; it does not move.
        if (findViewById<ImageView>(R.id.playStoryDetailVideoImage) != null) {
            val alpha = (Math.abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange) * alphaMultiplier
            setRelativeAlpha(alpha, findViewById<ImageView>(R.id.playStoryDetailVideoImage))
        }
        if (findViewById<LinearLayout>(R.id.photosCount) != null) {
            // Start position is the view's height minus the icon-height dimension, recomputed on
            // every offset change.
            val initialPosition = view.height.toFloat() - AndroidCommons.getDimension(R.dimen.video_story_detail_icon_height, context)
            alphaAndMovementChange(initialPosition, findViewById<LinearLayout>(R.id.photosCount), appBarLayout, verticalOffset)
        }
    }

    /**
     * Integer division happens before the multiply, so a width of 1081 still gives 720.
     */
    private val getMainStageAreaWidthPortrait: (phoneSizeCorrector:Int) -> Int = { ((AndroidCommons.getDisplayWidth(context)) - it) / aspectRatioDivider * aspectRatioMultiplier }

    private val getMainStageAreaHeightLandscape: () -> Int = {
        val displayHeight = AndroidCommons.getDisplayHeight(context)
        val adhesionAdHeight = AndroidCommons.getDimension(R.dimen.adhesion_ad_height, context)
        val actionBarHeight = AndroidCommons.getDimension(R.dimen.toolbar_height, context)
        val statusBarHeight = AndroidCommons.getStatusBarHeight(context)
        if (resources.getBoolean(R.bool.isTablet)) {
            // The adhesion ad height is subtracted only on non-tablets.
            displayHeight - actionBarHeight - statusBarHeight
        } else {
            displayHeight - actionBarHeight - statusBarHeight - adhesionAdHeight
        }
    }

    /**
     * Moves and fades only the photo count and leaves isCollapse unchanged.
     */
    fun onOffsetChangedListener(appBarLayout: AppBarLayout, y: Int) {
        if (findViewById<LinearLayout>(R.id.photosCount) != null) {
            // The lazy value is computed on first read, in the call below.
            val initialPosition: Float by lazy {
                view.height.toFloat() - AndroidCommons.getDimension(R.dimen.video_story_detail_icon_height, context)
            }
            val animatedView = findViewById<LinearLayout>(R.id.photosCount)
            alphaAndMovementChange(initialPosition, animatedView, appBarLayout, y)
        }
    }

    fun setMainStageAreaSize() {
        if (!isCollapse) {
            val viewLayoutParams = view.layoutParams
            // Kotlin skips the right-hand side when layoutParams is null, so no height is computed
            // before the view has params.
            viewLayoutParams?.height = getMainStageAreaHeight()
        }
    }

    fun showLeadAsset(news: News, isStandardStoryWithVideo: Boolean) {
        // Shown before the lead asset is requested; the disableLeadAssetProgressBar callback
        // passed below hides it.
        findViewById<ProgressBar>(R.id.leadAssetProgressBar).visibility = View.VISIBLE
        StoryDetailBaseUI.setLeadAsset(
                news.thumbnail,
                findViewById<MainStageAreaAppCompatImageView>(R.id.leadAssetImageView),
                findViewById<ImageView>(R.id.leadAssetImageViewBlurred),
                view as RelativeLayout,
                disableLeadAssetProgressBar,
                transformLeadImageView,
                findViewById<LinearLayout>(R.id.photosCount)
        )
        setPlayIcon(news.newsType, isStandardStoryWithVideo)
        setPhotoCount(news.newsType)
        setMainStageAreaSize()
    }
}

/**
 * Two-thirds of the width sets the portrait height; the other two values scale fade speed and
 * slide distance.
 */
private const val aspectRatioDivider = 3
private const val aspectRatioMultiplier = 2
private const val alphaMultiplier = 2
private const val movementMultiplier = 1.8f
