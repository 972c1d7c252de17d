package com.elnoro.phoenix.ema.viewmodel.storyDetail

/**
 * Carries no data, so one shared instance serves every request to open the launch activity.
 */
object OpenLaunchActivity: StoryDetailAction()
