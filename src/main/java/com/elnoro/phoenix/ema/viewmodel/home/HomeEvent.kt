/*
 * Sealed base of the events HomeViewModel posts to its screen.
 */
package com.elnoro.phoenix.ema.viewmodel.home

sealed class HomeEvent
