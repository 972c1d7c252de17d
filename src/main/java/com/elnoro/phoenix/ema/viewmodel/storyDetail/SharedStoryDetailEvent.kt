package com.elnoro.phoenix.ema.viewmodel.storyDetail

sealed class SharedStoryDetailEvent

typealias StopPanelViewState = SharedStoryDetailEvent

typealias SharedStoryDetailViewData = SharedStoryDetailEvent

typealias ShouldShowStopPanelState = ShouldShowStopPaywall

typealias OverrideStopPanelState = OverrideStopPanel

typealias UpdateFacebookCommentsState = UpdateFacebookComments

typealias StoryDetailRemoveStopPanelState = RemoveStopPanelState

data class RemoveStopPanelState(val visible: Boolean) : SharedStoryDetailEvent()
