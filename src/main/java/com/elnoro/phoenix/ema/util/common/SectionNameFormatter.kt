/*
 * Trims a section name and collapses whitespace runs to one space, e.g. "  Local   News " becomes
 * "Local News".
 */
package com.elnoro.phoenix.ema.util.common

object SectionNameFormatter {
    fun format(name: String): String = name.trim().replace(Regex("\\s+"), " ")
}
