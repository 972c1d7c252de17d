/*
 * Singleton StoryDetailAction with no data, asking for the ads container to hide.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

object HideAdsContainer: StoryDetailAction()
