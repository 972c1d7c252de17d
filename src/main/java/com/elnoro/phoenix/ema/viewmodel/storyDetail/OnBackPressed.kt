/*
 * StoryDetailAction for a back press, carrying the current index key unchanged.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

data class OnBackPressed(val currentIndexKey: Int): StoryDetailAction()
