/*
 * Holds an optional numeric code and an optional TriggerForgottenPasswordResult, both compared and
 * hashed in that order.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option

class TriggerForgottenPassword(
    val code: Option<Int> = Option.empty(),
    val result: Option<TriggerForgottenPasswordResult> = Option.empty()
) {
    override fun hashCode(): Int {
        // The accumulator is named hash because a local called result would shadow the result
        // property.
        var hash = code.hashCode()
        hash = 31 * hash + result.hashCode()
        return hash
    }

    override fun toString(): String {
        return "TriggerForgottenPassword(code=$code, result=$result)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TriggerForgottenPassword) return false

        if (code != other.code) return false
        if (result != other.result) return false

        return true
    }
}
