/*
 * Sealed base for story detail view states, so when-expressions over them can be exhaustive.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

sealed class StoryDetailViewState
