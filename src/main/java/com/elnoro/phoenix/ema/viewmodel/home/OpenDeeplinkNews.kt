/*
 * Home event that carries a single News item as its payload.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import com.elnoro.phoenix.ema.domain.News

data class OpenDeeplinkNews(val news: News) : HomeEvent()
