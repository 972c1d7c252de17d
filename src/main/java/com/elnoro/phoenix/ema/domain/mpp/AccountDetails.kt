/*
 * Account details whose recurring payment info is None unless supplied.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.None
import arrow.core.Option

data class AccountDetails(val recurringPaymentInfo: Option<RecurringPaymentInfo> = None)
