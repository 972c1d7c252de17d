/*
 * Home event carrying a URL string, with no format check done here.
 */
package com.elnoro.phoenix.ema.viewmodel.home

data class OpenUrlInApp(val url: String) : HomeEvent()
