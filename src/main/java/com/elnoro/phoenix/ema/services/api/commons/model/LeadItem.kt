/*
 * Serializable lead media item. The display strings default to empty, so callers can show them
 * without null checks. Only id, assetType, leadtext and stories default to null. The nested Story
 * holds an optional id, title and url for a linked story.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class LeadItem(
    val id: String? = null,
    val title: String = "",
    val url: String = "",
    val thumbnail: String = "",
    val caption: String = "",
    val photographer: String = "",
    val credit: String = "",
    val assetType: String? = null,
    val embedCode: String = "",
    val isMugshot: Boolean = false,
    val leadtext: List<LeadText>? = null,
    val stories: List<Story>? = null
) : Serializable {

    data class Story(
        val id: String? = null,
        val title: String? = null,
        val url: String? = null
    ) : Serializable
}
