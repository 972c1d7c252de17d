/*
 * Runs the action only when a stop panel type is present, and otherwise does nothing.
 */
package com.elnoro.phoenix.ema.view.storydetail.handler

import arrow.core.Option
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPanelType

fun Option<StopPanelType>.onReady(action: () -> Unit) {
    if (isDefined()) action()
}
