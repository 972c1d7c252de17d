package com.elnoro.phoenix.ema.domain.mpp

sealed class Location {
    /**
     * This empty companion lets extensions be declared and called as Location.name().
     */
    companion object

    /**
     * The user's location is not known.
     */
    object Unknown : Location()

    /**
     * The user's location is not available.
     */
    object Unavailable : Location()
}
