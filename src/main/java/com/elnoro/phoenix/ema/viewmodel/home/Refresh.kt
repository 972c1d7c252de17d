/*
 * Home event with no data, declared as an object, so one shared instance serves every use.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Refresh : HomeEvent()
