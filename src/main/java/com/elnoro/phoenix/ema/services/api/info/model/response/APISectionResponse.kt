/*
 * Section body: its news stories plus a mutable dataSource, both nullable.
 */
package com.elnoro.phoenix.ema.services.api.info.model.response

import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.News

data class APISectionResponse(
    val news: List<News>? = null,
    var dataSource: DataSource? = null
)
