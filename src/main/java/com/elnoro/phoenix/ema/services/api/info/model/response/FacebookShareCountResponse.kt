/*
 * Graph API reply with the object id and engagement; the JSON key comment_count maps to
 * commentCount.
 */
package com.elnoro.phoenix.ema.services.api.info.model.response

import com.squareup.moshi.Json

data class FacebookShareCountResponse(val id: String? = null, val engagement: Engagement? = null) {
    data class Engagement(@Json(name = "comment_count") val commentCount: Int? = null)
}
