/*
 * Sign-up reply whose data is the new user's profile, in the same shape as LoginResponse.Data,
 * with every field a nullable string.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class PaSignUpResponse(
    @Json(name = "data") val `data`: Data? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    /**
     * Same keys as LoginResponse.Data: the sign-up stores this object and it is read back as that type.
     */
    @Parcelize
    data class Data(
        @Json(name = "id") val id: String? = null,
        @Json(name = "name") val name: String? = null,
        @Json(name = "mobile") val mobile: String? = null,
        @Json(name = "type") val type: String? = null,
        @Json(name = "profile_image") val profileImage: String? = null,
        @Json(name = "vAuthToken") val vAuthToken: String? = null,
        @Json(name = "notification_setting") val notificationSetting: String? = null,
        @Json(name = "referral_code") val referralCode: String? = null,
        @Json(name = "dob") val dob: String? = null,
        @Json(name = "standard") val standard: String? = null,
        @Json(name = "standard_id") val standardId: String? = null,
        @Json(name = "expertise") val expertise: String? = null,
        @Json(name = "institution_name") val institutionName: String? = null,
        @Json(name = "institution_description") val institutionDescription: String? = null
    ) : Parcelable
}
