package com.elnoro.phoenix.ema.viewmodel.storyDetail

sealed class StoryDetailAction

typealias StoryDetailActivityViewData = StoryDetailAction

typealias StoryDetailViewData = StoryDetailViewState

typealias StoryDetailActivityViewModel = StoryDetailViewModel2
