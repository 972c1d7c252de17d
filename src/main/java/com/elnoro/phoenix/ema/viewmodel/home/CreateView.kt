/*
 * Home event carrying the sections, a starting position, the eEdition string and an enlarge flag.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import com.elnoro.phoenix.ema.domain.Section

data class CreateView(val sectionList: List<Section>, val defaultPosition: Int, val eEdition: String, val enlarge: Boolean) : HomeEvent()
