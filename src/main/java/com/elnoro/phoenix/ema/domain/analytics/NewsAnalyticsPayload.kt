/*
 * Parcelable payload carrying one story id, with a hand-written Parcelable.Creator companion.
 */
package com.elnoro.phoenix.ema.domain.analytics

import android.os.Parcel
import android.os.Parcelable

data class NewsAnalyticsPayload(val storyId: String = "") : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(storyId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NewsAnalyticsPayload> {
        /**
         * Reads the single string that writeToParcel wrote; a null read back becomes an empty id.
         */
        override fun createFromParcel(parcel: Parcel): NewsAnalyticsPayload =
            NewsAnalyticsPayload(parcel.readString().orEmpty())

        override fun newArray(size: Int): Array<NewsAnalyticsPayload?> = arrayOfNulls(size)
    }
}
