package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class TimeTableResponse(
    @Json(name = "data") val `data`: List<Data>? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    /**
     * No present caller reads an event's fields (the calendar screens are missing); these are the ones an event list needs.
     */
    @Parcelize
    data class Data(
        @Json(name = "id") val id: String? = null,
        @Json(name = "date") val date: String? = null,
        @Json(name = "type") val type: String? = null,
        @Json(name = "title") val title: String? = null
    ) : Parcelable
}
