/*
 * Reply describing one class: its name, subject, description, institution, link, token and notes,
 * all nullable strings under data.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Kotlin callers may read the payload as either data or getData(); both return the same field,
 * while Java sees getData() for the property and dataOrNull() for the function.
 */
@Parcelize
data class ClassInfoResponse(
    @Json(name = "data") val `data`: Data? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    @Parcelize
    data class Data(
        @Json(name = "class_name") val className: String? = null,
        @Json(name = "subject") val subject: String? = null,
        @Json(name = "description") val description: String? = null,
        @Json(name = "institution_name") val institutionName: String? = null,
        @Json(name = "link") val link: String? = null,
        @Json(name = "token") val token: String? = null,
        @Json(name = "notes") val notes: String? = null
    ) : Parcelable

    /**
     * EditClassFragment reads the payload as getData(); the JVM name keeps it apart from the
     * property's own getter.
     */
    @JvmName("dataOrNull")
    fun getData(): Data? = `data`
}
