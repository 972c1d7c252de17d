/*
 * Holds a URL and comment count, typed as a SharedStoryDetailEvent rather than a view state.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

data class UpdateFacebookComments(
    val url: String,
    val commentCount: Int
) : SharedStoryDetailEvent()
