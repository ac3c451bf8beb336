/*
 * Reply listing plans, each an id, a day count and an amount; all are nullable strings, so any
 * arithmetic on days or amount needs a conversion first.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class AdvPlanResponse(
    @Json(name = "data") val `data`: List<Data>? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    @Parcelize
    data class Data(
        @Json(name = "id") val id: String? = null,
        @Json(name = "days") val days: String? = null,
        @Json(name = "amount") val amount: String? = null
    ) : Parcelable
}
