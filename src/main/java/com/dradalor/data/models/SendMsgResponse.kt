/*
 * Reply to sending a message; its data holds only a group id string, which is null when data or
 * the key is absent.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class SendMsgResponse(
    @Json(name = "data") val `data`: Data? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    @Parcelize
    data class Data(
        @Json(name = "group_id") val groupId: String? = null
    ) : Parcelable
}
