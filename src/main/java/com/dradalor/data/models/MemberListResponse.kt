/*
 * Reply with one member's id, name, mobile and image under data.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * data is a single user, not a list.
 */
@Parcelize
data class MemberListResponse(
    @Json(name = "data") val `data`: Data? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    /**
     * profile_image keeps the JSON's snake-case spelling as the Kotlin property, so callers write
     * profile_image where other models use profileImage.
     */
    @Parcelize
    data class Data(
        @Json(name = "id") val id: String? = null,
        @Json(name = "name") val name: String? = null,
        @Json(name = "mobile") val mobile: String? = null,
        @Json(name = "profile_image") val profile_image: String? = null
    ) : Parcelable
}
