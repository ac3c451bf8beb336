/*
 * Reply with an access grant, holding an accepted flag and per-screen flags nested under data, in
 * the data/message/status envelope; every field is nullable with a null default.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class AccessResponse(
    @Json(name = "data") val `data`: Data? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    /**
     * isAccepted and each Access flag are strings, not booleans, so callers compare text.
     */
    @Parcelize
    data class Data(
        @Json(name = "is_accepted") val isAccepted: String? = null,
        @Json(name = "access") val access: Access? = null
    ) : Parcelable {
        /**
         * Each flag is "yes" when the parent may open that screen.
         */
        @Parcelize
        data class Access(
            @Json(name = "to_do_list") val toDoList: String? = null,
            @Json(name = "celender") val celender: String? = null,
            @Json(name = "coin") val coin: String? = null,
            @Json(name = "classroom") val classroom: String? = null
        ) : Parcelable
    }
}
