/*
 * Refreshes the comment button in the story pager's toolbar when a comment count arrives for a
 * story. perform acts only on the pager fragment. That fragment first checks that the count
 * belongs to the page now shown, so counts for other pages leave the toolbar unchanged.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import arrow.core.Either
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.viewmodel.storyDetail.UpdateFacebookComments

object UpdateFacebookCommentsHandler: ViewHandler<UpdateFacebookComments> {

    /**
     * Counts up to 9 show as digits, and 10 or more show the nine_plus string.
     */
    private fun StoryDetailViewPagerFragment.formatCommentCount(numberOfComments: Int): String =
        if (numberOfComments < 10) numberOfComments.toString() else resources.getString(R.string.nine_plus)

    private fun StoryDetailViewPagerFragment.updateCommentButton(numberOfComments: Int) {
        // view!! requires the pager's view to exist, so this must run only while the fragment has
        // a view.
        val toolbar = view!!.findViewById<Toolbar>(R.id.articleHeader)
        val commentButton = toolbar?.menu?.findItem(R.id.articleCommentBtn)
        // A positive count installs the icon layout, fills in its count text and opens the
        // comments on tap. Zero or less removes the custom action view.
        if (numberOfComments > 0) {
            commentButton?.setActionView(R.layout.icon_comments)
            commentButton?.actionView?.rootView?.findViewById<TextView>(R.id.numberOfFacebookComments)?.text =
                formatCommentCount(numberOfComments)
            commentButton?.actionView?.setOnClickListener { showFacebookComments() }
        } else commentButton?.setActionView(null)
    }

    private fun StoryDetailViewPagerFragment.updateCommentsIfSelected(
        storyUrl: String,
        selectedNumberOfComments: Int
    ) {
        // The adapter is asked for the fragment at the ViewPager2's current position; if the
        // adapter or that fragment is missing, the URLs never match and nothing changes.
        val selectedFragment = storyPagerAdapter?.getRegisteredFragment(
                view!!.findViewById<ViewPager2>(R.id.storyViewPager).currentItem)
        if (selectedFragment?.storyUrl == storyUrl) {
            updateCommentButton(selectedNumberOfComments)
        }
    }

    override fun <V : BaseViewModel> UpdateFacebookComments.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map { fragment ->
            // The shared state reaches every page too; the pager owns the toolbar.
            if (fragment is StoryDetailViewPagerFragment) fragment.updateCommentsIfSelected(url, commentCount)
        }
    }
}
