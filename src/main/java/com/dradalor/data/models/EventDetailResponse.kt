/*
 * Reply for one event: type, title, subject, description and priority, held as nullable strings
 * under a single data object rather than a list; Parcelable, so the whole reply can travel between
 * screens in a Bundle.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class EventDetailResponse(
    @Json(name = "data") val `data`: Data? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    @Parcelize
    data class Data(
        @Json(name = "type") val type: String? = null,
        @Json(name = "title") val title: String? = null,
        @Json(name = "subject") val subject: String? = null,
        @Json(name = "description") val description: String? = null,
        @Json(name = "priority") val priority: String? = null
    ) : Parcelable
}
