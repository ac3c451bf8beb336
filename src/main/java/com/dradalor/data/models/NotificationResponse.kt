/*
 * Reply listing notifications with sender name, message, insert date, image, push type and request
 * status.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * request_status decodes to Int here but to String in StNotificationResponse, so the two models
 * are not interchangeable for that key and each comparison must match its own type.
 */
@Parcelize
data class NotificationResponse(
    @Json(name = "data") val `data`: List<Data>? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    /**
     * requestStatus is an Int here (TuNotificationAdapter compares it with 1 and 2).
     */
    @Parcelize
    data class Data(
        @Json(name = "id") val id: String? = null,
        @Json(name = "name") val name: String? = null,
        @Json(name = "push_message") val pushMessage: String? = null,
        @Json(name = "insert_date") val insertDate: String? = null,
        @Json(name = "profile_image") val profileImage: String? = null,
        @Json(name = "push_type") val pushType: String? = null,
        @Json(name = "request_status") val requestStatus: Int? = null
    ) : Parcelable
}
