/*
 * View state holding a comment count and the URL it belongs to.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

data class UpdateFacebookCommentIcon(
    val commentCount: Int,
    val url: String
) : StoryDetailViewState()
