/*
 * The kind of cell a story is shown in; News defaults to STANDARD_STORY_CELL.
 */
package com.elnoro.phoenix.ema.domain

enum class NewsType {
    TOP_STORY_CELL,
    STANDARD_STORY_CELL,
    PHOTOS_STORY_CELL,
    VIDEO_STORY_CELL
}
