/*
 * Empty class: its instances carry no data or behavior.
 */
package com.elnoro.phoenix.ema.domain.mpp

class DefaultSubscriptionInfo
