/*
 * Section list from the config. The list and its elements may be null. A SectionResponse can nest
 * subSections recursively. Unlike the other fields, dataSource is a var and can be set after
 * construction.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import com.elnoro.phoenix.ema.domain.DataSource

data class SectionsInfo(val sections: List<SectionResponse?>? = null)

data class SectionResponse(
    val sectionId: String? = null,
    val name: String? = null,
    val contentType: String? = null,
    val type: String? = null,
    val url: String? = null,
    val subSections: List<SectionResponse>? = null,
    var dataSource: DataSource? = null
)
