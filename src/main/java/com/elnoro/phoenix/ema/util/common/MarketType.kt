/*
 * The two market kinds; marketType() in this package only returns CORE.
 */
package com.elnoro.phoenix.ema.util.common

enum class MarketType { CORE, NICHE }
