/*
 * Two-valued marker for where data comes from: local or remote.
 */
package com.elnoro.phoenix.ema.domain

enum class DataSource {
    LOCAL,
    REMOTE
}
