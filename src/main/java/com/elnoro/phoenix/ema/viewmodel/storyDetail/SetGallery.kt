/*
 * View state carrying a LeadItem list for a gallery; the list may be empty.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

data class SetGallery(val leadItems: List<LeadItem>) : StoryDetailViewState()
