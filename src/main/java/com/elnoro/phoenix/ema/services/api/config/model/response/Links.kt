/*
 * Legal link strings from the config, each defaulting to empty.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

data class Links(
    val copyright: String = "",
    val privacyPolicy: String = "",
    val termsOfService: String = ""
)
