/*
 * Action opening the story pager at a list position; isSingleStory defaults to true.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

data class ShowStoryDetailViewPager(
    val sectionName: String?,
    val listPosition: Int,
    val newsList: List<Any>,
    val isSingleStory: Boolean = true
) : StoryDetailAction()
