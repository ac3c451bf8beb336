package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * No screen reads this reply (showAdv is never called), so only the envelope is kept.
 */
@Parcelize
data class AdvResponse(
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable
