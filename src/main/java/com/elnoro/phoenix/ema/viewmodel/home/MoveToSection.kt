/*
 * Home event carrying a single section name as a plain string.
 */
package com.elnoro.phoenix.ema.viewmodel.home

data class MoveToSection(val sectionName: String) : HomeEvent()
