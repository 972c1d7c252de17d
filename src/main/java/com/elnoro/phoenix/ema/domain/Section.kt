/*
 * Sealed, Serializable section hierarchy, so a when over Section is exhaustive. RegularSection
 * extends it and carries optional SubSection entries, which share its fields but are not Sections
 * themselves.
 */
package com.elnoro.phoenix.ema.domain

import java.io.Serializable

sealed class Section : Serializable {
    abstract val name: String?
    abstract val contentType: String?
    abstract val type: String?
}

data class RegularSection(
    val sectionId: String,
    override val name: String?,
    override val contentType: String? = null,
    override val type: String? = null,
    val url: String? = null,
    val subSections: List<SubSection>? = null
) : Section()

data class SubSection(
    val sectionId: String,
    val name: String?,
    val contentType: String? = null,
    val type: String? = null,
    val url: String? = null
) : Serializable
