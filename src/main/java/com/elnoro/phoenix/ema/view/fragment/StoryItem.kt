/*
 * One row of the series list: a story plus its current, read, subscriber-only and locked flags. It
 * is Serializable so that lists of rows can travel in fragment arguments.
 */
package com.elnoro.phoenix.ema.view.fragment

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import java.io.Serializable

data class StoryItem(
    val isCurrentStory: Boolean,
    val isRead: Boolean,
    val story: LeadItem.Story,
    val isSubscriberOnly: Boolean,
    val isLocked: Boolean
) : Serializable
