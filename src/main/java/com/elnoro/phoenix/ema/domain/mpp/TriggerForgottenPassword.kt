package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option

class TriggerForgottenPassword(
    val code: Option<Int> = Option.empty(),
    val result: Option<TriggerForgottenPasswordResult> = Option.empty()
) {
    override fun hashCode(): Int {
        // This is named result1 because a local called result would shadow the result property
        // used on the next line.
        var result1 = code.hashCode()
        result1 = 31 * result1 + result.hashCode()
        return result1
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
