/*
 * Displays one gallery photo with a caption block that fades in and out over it. onViewCreated
 * reads the lead item, position and gallery length from the arguments, then loads the image. It
 * also fills the caption with a byline and wires a "show more/less" toggle, whose visibility is
 * decided only after the next layout. Once the image loads, listeners on the zoomable view drive
 * the captions: zooming out of the normal scale range hides them, returning shows them, and a tap
 * toggles them only while unzoomed. showCaptions and isCollapsed carry state across these paths,
 * and isCollapsed survives recreation through the saved state.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.res.Configuration
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.piasy.biv.loader.ImageLoader
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.util.common.isPortrait
import com.elnoro.phoenix.ema.util.common.isTablet
import kotlinx.android.synthetic.main.fragment_photo.view.*
import java.io.File

class PhotoFragment : Fragment() {

    /**
     * Written only by showCaptionsWithAnimation and hideCaptionsWithAnimation; read to decide a
     * tap toggle and again in onResume.
     */
    private var showCaptions = true
    /**
     * True while the caption is limited to numberOfLines; saved under "collapsedState" and
     * restored in onViewCreated.
     */
    private var isCollapsed = true
    lateinit var leadItem: LeadItem

    /**
     * Shows or hides the captions, the toggle container and the photo counter with a fade animation.
     *
     * @param forceVisible shows the captions regardless of their current state
     * @param forceGone hides the captions regardless of their current state
     */
    private fun changeCaptionsVisibility(forceVisible: Boolean, forceGone: Boolean) {
        // The flags are checked in order, so if both are true forceVisible wins.
        if (forceVisible) {
            showCaptionsWithAnimation()
        } else if (forceGone) {
            hideCaptionsWithAnimation()
        } else {
            // Nothing forced: toggle the current state
            if (showCaptions) {
                hideCaptionsWithAnimation()
            } else {
                showCaptionsWithAnimation()
            }
        }
    }

    /**
     * Check if the captions height toggle text needs to be displayed
     */
    private fun checkToggleText() {
        // A caption hidden by hideCaptions has nothing to measure, so no listener is added.
        if (requireView().captionsTextView.visibility == View.GONE) {
            return
        }
        // The text view's layout is not available until it has been laid out, so the check waits
        // for the next global layout; the listener removes itself, so each call checks once.
        requireView().captionsTextView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                checkToggleVisibility()
                requireView().captionsTextView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun checkToggleVisibility() {
        // When the text held by the laid-out Layout differs, ignoring case, from the view's full
        // text, the caption is treated as cut short and the toggle is needed.
        val showToggle =
            !requireView().captionsTextView.layout.text.toString().equals(requireView().captionsTextView.text.toString(), true)
        requireView().toggleCaptionsTextView.visibility = View.VISIBLE
        requireView().toggleCaptionsTextView.text = getString(R.string.show_more_text)
        // INVISIBLE rather than GONE keeps the toggle's space; it is hidden only while collapsed
        // and not cut short.
        if(isCollapsed && !showToggle) { requireView().toggleCaptionsTextView.visibility = View.INVISIBLE }
    }

    /**
     * Collapsed line limit: 2 on tablets or in landscape, 3 on phones in portrait; it is
     * recomputed on every read, so it follows rotation.
     */
    private val numberOfLines: Int
        get() = if (isTablet(this) || !isPortrait(this)) {
            2
        } else {
            3
        }

    /**
     * Hides the caption text and clears the toggle container background
     */
    private fun hideCaptions() {
        // Without an attached context nothing is hidden.
        context?.let {
            requireView().toggleContainer.setBackgroundColor(ContextCompat.getColor(it, android.R.color.transparent))
            requireView().captionsTextView.visibility = View.GONE
        }
    }

    private fun hideCaptionsWithAnimation() {
        // Only alpha is animated, so the views stay laid out; the flag changes at once, before the
        // 250 ms fade ends.
        requireView().captionsTextView.animate().alpha(0f).setDuration(250L)
        requireView().toggleContainer.animate().alpha(0f).setDuration(250L)
        requireView().photosCounter.animate().alpha(0f).setDuration(250L)
        showCaptions = false
    }

    private fun initCaptionToggleEvent() {
        val captionsText = requireView().captionsTextView.text
        // A blank caption gets no click handler on the toggle.
        if (!captionsText.isBlank()) {
            requireView().toggleCaptionsTextView.setOnClickListener {
                toggleCaptionsHeightText()
            }
        }
    }

    private fun initCaptionsUI(leadItem: LeadItem) {
        requireView().captionsTextView.maxLines = numberOfLines
        // Every call resets to the collapsed limit, so a configuration change collapses an
        // expanded caption.
        isCollapsed = true
        // Strips ")" from the credit and "(" from the photographer, plus newlines; for example
        // "(Staff\n" becomes "Staff".
        val creditText = leadItem.credit.replace(")", "").replace("\n", "").trim()
        val photographer = leadItem.photographer.replace("(", "").replace("\n", "").trim()
        // With caption, credit and photographer all blank, the caption is hidden and its text is
        // left as it was.
        if (creditText.isBlank() && photographer.isBlank()
            && leadItem.caption.trim().isBlank()
        ) {
            hideCaptions()
            return
        }

        // The caption must be set first because setByLineText reads it back and appends to it.
        requireView().captionsTextView.text = leadItem.caption.trim()
        setByLineText(creditText, photographer)
    }

    /**
     * Position is passed through unchanged, so the caller decides whether the counter starts at 0
     * or 1.
     */
    private fun initPhotoCounter(currentPosition: Int, galleryLength: Int) {
        context?.let {
            requireView().toggleContainer.setBackgroundColor(ContextCompat.getColor(it, R.color.lighterBlack))
            requireView().photosCounter.text = getString(
                R.string.gallery_photo_counter_text,
                currentPosition.toString(),
                galleryLength.toString()
            )
        }

    }


    /**
     * Load a single gallery image
     *
     * @param imageUrl photo url
     */
    private fun loadImage(imageUrl: String) {
        // Factory and callback are installed before showImage starts the load.
        requireView().imageViewer.setImageViewFactory(com.github.piasy.biv.view.ImageViewFactory())
        requireView().imageViewer.setImageLoaderCallback(object :
            ImageLoader.Callback {
            override fun onSuccess(image: File?) {
                // The placeholder is removed only on success; a failed load leaves it in place.
                requireView().gallery_placeholder.setImageBitmap(null)
                (requireView().gallery_placeholder.parent as ViewGroup).run { removeView(requireView().gallery_placeholder) }
                // ssiv may still be null here; the 0.5–10 scale limits span the unzoomed range
                // (0.9, 1.5), so zooming either way can hide the captions.
                requireView().imageViewer.ssiv?.let {
                    requireView().imageViewer.ssiv.minScale = 0.5f
                    requireView().imageViewer.ssiv.maxScale = 10f
                    setListeners(it)
                }
            }

            override fun onFinish() {

            }

            override fun onCacheMiss(imageType: Int, image: File?) {
            }

            override fun onCacheHit(imageType: Int, image: File?) {
            }

            override fun onProgress(progress: Int) {
            }

            override fun onFail(error: java.lang.Exception?) {
            }

            override fun onStart() {
            }

        })
        // Loading starts from the parsed Uri; the result arrives through the callback above.
        requireView().imageViewer.showImage(Uri.parse(imageUrl))
    }

    /**
     * With both names present the double format takes photographer then credit; with one name the
     * single format is used; with neither the caption stays unchanged.
     */
    private fun setByLineText(creditText: String, photographerText: String) {
        when {
            creditText.isNotBlank() && photographerText.isNotBlank() -> {
                requireView().captionsTextView.text =
                    getString(R.string.captions_byline_double, requireView().captionsTextView.text.toString(), photographerText.trim(), creditText.trim())
            }
            creditText.isNotBlank() && photographerText.isBlank() -> {
                requireView().captionsTextView.text =
                    getString(R.string.captions_byline_single,requireView().captionsTextView.text.toString(), creditText.trim())
            }
            photographerText.isNotBlank() && creditText.isBlank() -> {
                requireView().captionsTextView.text =
                    getString(R.string.captions_byline_single,requireView().captionsTextView.text.toString(), photographerText.trim())
            }
        }
    }

    private fun setListeners(ssiv: SubsamplingScaleImageView) {
        ssiv.setOnStateChangedListener(object :
            SubsamplingScaleImageView.OnStateChangedListener {
            override fun onScaleChanged(newScale: Float, origin: Int) {
                // Scale 1.0 shows the captions, while 2.0 or 0.6 hides them.
                if (!isZoomed(newScale)) {
                    changeCaptionsVisibility(true, false)
                } else {
                    changeCaptionsVisibility(false, true)
                }
            }

            override fun onCenterChanged(newCenter: PointF?, origin: Int) {

            }
        })

        // A tap while zoomed does nothing, so captions hidden by zooming stay hidden.
        ssiv.setOnClickListener {
            if (!isZoomed(ssiv.scale)) {
                changeCaptionsVisibility(false, false)
            }
        }
    }

    private fun showCaptionsWithAnimation() {
        requireView().captionsTextView.animate().alpha(1f).setDuration(250L)
        requireView().toggleContainer.animate().alpha(1f).setDuration(250L)
        requireView().photosCounter.animate().alpha(1f).setDuration(250L)
        showCaptions = true
    }

    private fun toggleCaptionsHeightText() {
        // Expanded shows as maxLines above the collapsed limit (Integer.MAX_VALUE); that case
        // collapses, any other case expands.
        if (requireView().captionsTextView.maxLines > numberOfLines) {
            requireView().captionsTextView.maxLines = numberOfLines
            requireView().toggleCaptionsTextView.text =
                getString(R.string.show_more_text)
            isCollapsed = true
        } else {
            requireView().toggleCaptionsTextView.text =
                getString(R.string.show_less_text)
            requireView().captionsTextView.maxLines = Integer.MAX_VALUE
            isCollapsed = false
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reads leadItem, which is set only when arguments were present in onViewCreated.
        initCaptionsUI(leadItem)
        initCaptionToggleEvent()
        checkToggleText()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_photo, container, false)
    }

    override fun onResume() {
        super.onResume()
        // A missing ssiv counts as unzoomed; otherwise the captions hide, which also clears
        // showCaptions.
        if (showCaptions && ((requireView().imageViewer.ssiv == null) || !isZoomed(requireView().imageViewer.ssiv.scale))) {
            showCaptionsWithAnimation()
        } else {
            hideCaptionsWithAnimation()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("collapsedState", isCollapsed)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments come from getInstance. Without them, leadItem stays
        // uninitialised and onConfigurationChanged would throw.
        arguments?.let {
            leadItem =
                it.getSerializable(LEAD_ITEM_KEY) as LeadItem
            // getInt yields 0 when a key is absent.
            initPhotoCounter(it.getInt(CAPTION_POSITION_KEY), it.getInt(GALLERY_LENGTH_KEY))
            loadImage(leadItem.thumbnail)
            initCaptionsUI(leadItem)
            initCaptionToggleEvent()
            checkToggleText()
            // Must follow initCaptionsUI, which resets isCollapsed to true; a restored expanded
            // state lifts the line limit and schedules another toggle check.
            isCollapsed = savedInstanceState?.getBoolean("collapsedState") ?: true
            if(!isCollapsed) {
                requireView().captionsTextView.maxLines = Integer.MAX_VALUE
                checkToggleText()
            }
        }

        // The listeners may also be set by onSuccess; each setter replaces the earlier listener.
        requireView().imageViewer.ssiv?.let { setListeners(it) }
    }


    companion object {
        const val LEAD_ITEM_KEY = "leadItem"
        const val CAPTION_POSITION_KEY = "caption_position"
        const val GALLERY_LENGTH_KEY = "gallery_length"

        /**
         * Packs the three values under the keys that onViewCreated reads back.
         */
        fun getInstance(leadItem: LeadItem, position: Int, galleryLength: Int): PhotoFragment {
            val fragment = PhotoFragment()
            val bundle = Bundle()
            bundle.putSerializable(LEAD_ITEM_KEY, leadItem)
            bundle.putInt(CAPTION_POSITION_KEY, position)
            bundle.putInt(GALLERY_LENGTH_KEY, galleryLength)
            fragment.arguments = bundle
            return fragment
        }


    }

    /**
     * A scale outside the range (0.9, 1.5) counts as zoomed
     */
    private fun isZoomed(scale: Float): Boolean {
        // The bounds are exclusive, so 0.9 and 1.5 themselves count as zoomed.
        return !(scale > 0.9 && scale < 1.5)
    }
}
