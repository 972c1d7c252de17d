/*
 * StatusInfo case matched by its description alone: it hashes the same as an OnHold with equal
 * text, yet equals rejects anything that is not an Other.
 */
package com.elnoro.phoenix.ema.domain.mpp

class Other(private val description: String) : StatusInfo(description) {

    override fun hashCode(): Int {
        return description.hashCode()
    }

    override fun toString(): String {
        return "Other(description=$description)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Other) return false
        if (description != other.description) return false
        return true
    }
}
