/*
 * Serializable story model with a default for every field, so callers set only what they have.
 * Text fields default to empty or null, lists to empty or null, and the cell type to a standard
 * story cell. Java serialization also needs every nested value, such as Author and LeadItem, to be
 * Serializable at runtime.
 */
package com.elnoro.phoenix.ema.domain

import com.elnoro.phoenix.ema.services.api.commons.model.Author
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineFactoids
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineNumberSets
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineQuotes
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import java.io.Serializable

data class News(
    val id: String? = null,
    val title: String? = null,
    val url: String = "",
    val href: String = "",
    val showsInSection: String = "",
    val sectionName: String = "",
    val assetType: String = "",
    val newsType: NewsType = NewsType.STANDARD_STORY_CELL,
    val photographer: String? = null,
    val credit: String? = null,
    val writers: List<String> = emptyList(),
    val author: Author? = null,
    val topic: String? = null,
    val dateLine: String? = null,
    val content: String? = null,
    val thumbnail: String = "",
    val imageCount: Int = 0,
    val publishedDate: String? = null,
    val modifiedDate: Int? = null,
    val highlineFactoids: List<HighlineFactoids>? = null,
    val highlineQuotes: List<HighlineQuotes?>? = null,
    val highlineNumberSets: List<HighlineNumberSets>? = null,
    val inlineItems: List<LeadItem>? = null,
    val leadItems: List<LeadItem>? = null,
    val storiesTout: LeadItem? = null,
    val isSubscriberOnly: Boolean = false,
    val lockClosed: Boolean = false
) : Serializable {

    /**
     * Locked only when both flags are set; a closed lock on a story that is not subscriber-only
     * still counts as open.
     */
    fun isLockClosed(): Boolean = isSubscriberOnly && lockClosed
}
