/*
 * SettingsState variant carrying an external link string with its title.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

data class OpenUrlInBrowser(
    val externalLink: String,
    val title: String
) : SettingsState()
