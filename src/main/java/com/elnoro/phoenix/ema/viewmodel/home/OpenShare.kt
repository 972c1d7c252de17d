/*
 * Home event carrying a non-null Intent, unlike the nullable one in OpenAdditionalIntent.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import android.content.Intent

data class OpenShare(val intent: Intent) : HomeEvent()
