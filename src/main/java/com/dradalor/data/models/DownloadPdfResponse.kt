package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * The caller is missing; data is taken to be the timetable PDF's URL.
 */
@Parcelize
data class DownloadPdfResponse(
    @Json(name = "data") val `data`: String? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable
