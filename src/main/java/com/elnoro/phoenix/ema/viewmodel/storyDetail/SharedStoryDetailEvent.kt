/*
 * A closed set of events. Its one case here carries a visibility flag.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

sealed class SharedStoryDetailEvent

data class RemoveStopPanelState(val visible: Boolean) : SharedStoryDetailEvent()
