/*
 * Moshi-mapped, Parcelable JSON response with an optional message and status, both defaulting to
 * null.
 */
package com.dradalor.data.models

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

@Parcelize
data class VerifyOtpResponse(
    @Json(name = "message")
    val message: String? = null,
    @Json(name = "status")
    val status: Int? = null
) : Parcelable
