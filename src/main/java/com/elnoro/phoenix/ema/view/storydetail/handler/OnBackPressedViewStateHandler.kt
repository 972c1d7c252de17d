/*
 * Sets the story detail activity's result to the current item index when the OnBackPressed state
 * arrives, acting only on an Activity context, which it casts to StoryDetailActivity.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.OnBackPressed

object OnBackPressedViewStateHandler : ViewHandler<OnBackPressed> {
    override fun <V : BaseViewModel> OnBackPressed.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.mapLeft {
            setNewsIndexResult(it as StoryDetailActivity, currentIndexKey)
        }
    }

    private fun setNewsIndexResult(activity: StoryDetailActivity, currentItemIndex: Int) {
        val resultIntent = Intent()
        // Whatever reads this result must use the same "news_index_key" extra name; setResult only
        // stores the result and does not finish the activity.
        resultIntent.putExtra("news_index_key", currentItemIndex)
        activity.setResult(Activity.RESULT_OK, resultIntent)
    }
}
