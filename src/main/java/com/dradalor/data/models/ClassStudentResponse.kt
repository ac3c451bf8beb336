/*
 * Reply listing a class's students by id, name, mobile and image.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Both the list and each element are nullable, so a caller must skip null entries as well as a
 * null list.
 */
@Parcelize
data class ClassStudentResponse(
    @Json(name = "data") val `data`: List<Data?>? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    @Parcelize
    data class Data(
        @Json(name = "student_id") val studentId: String? = null,
        @Json(name = "student_name") val studentName: String? = null,
        @Json(name = "mobile") val mobile: String? = null,
        @Json(name = "profile_image") val profileImage: String? = null
    ) : Parcelable
}
