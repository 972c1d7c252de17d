/*
 * Binds a SimpleItem to a row whose headline text and title card are restyled by item kind. bind
 * sets the text first, then branches: a MoreSectionItem gets a link look, with end-aligned blue
 * text, a trailing chevron and a transparent card. A StickyHeaderItem first resets gravity,
 * drawables and card color, then takes the first-header or later-header look depending on its
 * first flag. Holders are recycled, so each branch writes the properties another branch may have
 * left behind. All colors and dimensions are resolved against the application context from
 * PhoenixApplication, not the view's own context.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.SimpleItem
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.util.common.AndroidCommons

/**
 * showDivider is handed to BaseItemViewHolder unchanged and defaults to false.
 */
class SimpleItemViewHolder(view: View, showDivider: Boolean = false) :
    BaseItemViewHolder<SimpleItem>(view, showDivider) {

    /**
     * Elevation given to the title card in the link look and the later-header look, so those rows
     * sit flatter than the first header, which takes card_elevation_title.
     */
    private var titleElevation: Float = 0f

    /**
     * Restyles a recycled row as a link: every property touched here is one the header branch
     * resets or overwrites.
     */
    private fun applyMoreSectionStyle(view: View, context: Context) {
        view.findViewById<CardView>(R.id.cardViewTitle).cardElevation = titleElevation

        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_chevron_right_blue_24dp)

        // The relative variant puts the chevron on the end side (right in left-to-right layouts),
        // sized by the drawable's intrinsic bounds.
        view.findViewById<TextView>(R.id.headLine).setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            drawable,
            null
        )
        view.findViewById<TextView>(R.id.headLine).setTextColor(
            ContextCompat.getColor(context, R.color.blue)
        )

        view.findViewById<TextView>(R.id.headLine).gravity = Gravity.END
        view.findViewById<CardView>(R.id.cardViewTitle).setCardBackgroundColor(
            ContextCompat.getColor(context, android.R.color.transparent)
        )
    }

    /**
     * The first header gets no padding and zero margins, a raised white card, dark gray text and a
     * 16dp gap under the headline.
     */
    private fun applyFirstItemStyle(view: View, context: Context) {
        // A recycled holder may carry a later header's top padding.
        view.setPadding(0, 0, 0, 0)
        (view.layoutParams as? FrameLayout.LayoutParams)?.topMargin =
            AndroidCommons.dimenToPx(R.dimen.common_0dp_dimen, context)
        (view.layoutParams as? FrameLayout.LayoutParams)?.bottomMargin =
            AndroidCommons.dimenToPx(R.dimen.common_0dp_dimen, context)


        view.findViewById<CardView>(R.id.cardViewTitle).setCardBackgroundColor(
            ContextCompat.getColor(context, R.color.white)
        )
        view.findViewById<CardView>(R.id.cardViewTitle).cardElevation =
            AndroidCommons.dimenToPx(R.dimen.card_elevation_title, context).toFloat()

        view.findViewById<TextView>(R.id.headLine).setTextColor(
            ContextCompat.getColor(context, R.color.darkGray)
        )
        // A safe cast: if the headline's parent is not a ConstraintLayout, the bottom margin is
        // left as it was.
        val layoutParams = view.findViewById<TextView>(R.id.headLine)
            .layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.bottomMargin =
            AndroidCommons.dimenToPx(R.dimen.common_16dp_dimen, context)
    }

    /**
     * Later headers get 8dp of top padding to separate them from the section above, and an 8dp gap
     * under the headline instead of the first header's 16dp.
     */
    private fun applySubsequentItemStyle(view: View, context: Context) {
        view.findViewById<TextView>(R.id.headLine).setTextColor(
            ContextCompat.getColor(context, R.color.gray)
        )

        view.findViewById<CardView>(R.id.cardViewTitle).cardElevation = titleElevation

        view.setPadding(0, AndroidCommons.dimenToPx(R.dimen.common_8dp_dimen, context), 0, 0)
        (view.findViewById<TextView>(R.id.headLine).layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin =
            AndroidCommons.dimenToPx(R.dimen.common_8dp_dimen, context)
    }


    override fun bind(item: SimpleItem) {
        with(itemView) {
            findViewById<TextView>(R.id.headLine).text = item.title.toString()
            // Items of any other kind get only the new text and keep whatever styling the recycled
            // view last had.
            when (item) {
                is MoreSectionItem -> applyMoreSectionStyle(this, PhoenixApplication.getAppContext())
                is StickyHeaderItem -> {
                    findViewById<TextView>(R.id.headLine).gravity = Gravity.START
                    // Clears the chevron a previous MoreSectionItem binding may have left on this
                    // recycled view.
                    findViewById<TextView>(R.id.headLine).setCompoundDrawables(
                        null,
                        null,
                        null,
                        null
                    )
                    findViewById<CardView>(R.id.cardViewTitle).setCardBackgroundColor(
                        ContextCompat.getColor(PhoenixApplication.getAppContext(), android.R.color.white)
                    )

                    // For example, the first header of a list takes the raised dark gray look and
                    // the ones after it the flatter gray look with extra top padding.
                    if (item.first) {
                        applyFirstItemStyle(this, PhoenixApplication.getAppContext())
                    } else {
                        applySubsequentItemStyle(this, PhoenixApplication.getAppContext())
                    }
                }
            }
            // Requests a redraw after the direct property changes above.
            invalidate()
        }
    }
}
