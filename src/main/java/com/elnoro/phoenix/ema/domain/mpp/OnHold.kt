/*
 * StatusInfo case carrying a description, equal only to another OnHold with the same text, so an
 * Other with that description never matches.
 */
package com.elnoro.phoenix.ema.domain.mpp

class OnHold(
    private val description: String
) : StatusInfo(description) {
    override fun hashCode(): Int {
        return description.hashCode()
    }

    override fun toString(): String {
        return "OnHold(description=$description)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnHold) return false
        if (description != other.description) return false
        return true
    }
}
