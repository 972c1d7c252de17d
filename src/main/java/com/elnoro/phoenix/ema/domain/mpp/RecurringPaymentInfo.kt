/*
 * Pairs a payment status with the next payment date, kept as plain text. Equality defers to the
 * equals of the StatusInfo subclass, then compares the date string exactly.
 */
package com.elnoro.phoenix.ema.domain.mpp

class RecurringPaymentInfo(
    val statusInfo: StatusInfo = Other(""),
    val nextPaymentDate: String = ""
) {
    override fun hashCode(): Int {
        var result = statusInfo.hashCode()
        result = 31 * result + nextPaymentDate.hashCode()
        return result
    }

    override fun toString(): String {
        return "RecurringPaymentInfo(statusInfo=$statusInfo, nextPaymentDate=$nextPaymentDate)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecurringPaymentInfo) return false
        if (statusInfo != other.statusInfo) return false
        if (nextPaymentDate != other.nextPaymentDate) return false
        return true
    }
}
