/*
 * Home event whose boolean flag says whether the loader is shown or hidden.
 */
package com.elnoro.phoenix.ema.viewmodel.home

data class ShowLoader(val show: Boolean) : HomeEvent()
