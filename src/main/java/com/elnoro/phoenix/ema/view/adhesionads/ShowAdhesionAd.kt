/*
 * Carries the ad config and the current section, which is null until one is reported.
 */
package com.elnoro.phoenix.ema.view.adhesionads

import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

data class ShowAdhesionAd(val ads: Ads, val sectionName: String?): AdhesionAdState()
