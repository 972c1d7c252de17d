/*
 * Closed set of three stop panel kinds; only CreateAccount carries data, a market name returned by
 * market.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

sealed class StopPanelType {
    object Subscribe : StopPanelType()
    data class CreateAccount(val marketName: String) : StopPanelType() { val market get() = marketName }
    object SignIn : StopPanelType()
}
