package com.elnoro.phoenix.ema.viewmodel.storyDetail

/**
 * Carries no data, so one shared instance serves every timestamp update.
 */
object UpdateTimestamps: StoryDetailAction()
