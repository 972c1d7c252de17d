/*
 * Photo gallery body holding its lead items, null when absent.
 */
package com.elnoro.phoenix.ema.services.api.info.model.response

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

data class APIPhotoGalleryResponse(val leadItems: List<LeadItem>? = null)
