/*
 * Titled list rows; StickyHeaderItem also flags whether it is the first header.
 */
package com.elnoro.phoenix.ema.domain

open class SimpleItem(val title: String)

class MoreSectionItem(title: String) : SimpleItem(title)

class StickyHeaderItem(title: String, val first: Boolean = false) : SimpleItem(title)
