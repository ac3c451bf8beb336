/*
 * Reply with a student list nested one level down, under data.students, so readers pass two
 * nullable steps before reaching any student.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class AttendanceResponse(
    @Json(name = "data") val `data`: Data? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    /**
     * students may be null or empty; each Student keeps name, mobile, image and status as strings.
     */
    @Parcelize
    data class Data(
        @Json(name = "students") val students: List<Student>? = null
    ) : Parcelable {
        /**
         * attendenceStatus "0" means absent.
         */
        @Parcelize
        data class Student(
            @Json(name = "name") val name: String? = null,
            @Json(name = "mobile") val mobile: String? = null,
            @Json(name = "profile_image") val profileImage: String? = null,
            @Json(name = "attendence_status") val attendenceStatus: String? = null
        ) : Parcelable
    }
}
