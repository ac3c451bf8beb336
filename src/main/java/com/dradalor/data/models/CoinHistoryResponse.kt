/*
 * Reply listing coin history entries, each a coin amount, a type and a title; all are nullable
 * strings, so an amount needs parsing before any sum.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CoinHistoryResponse(
    @Json(name = "data") val `data`: List<Data>? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    @Parcelize
    data class Data(
        @Json(name = "coin") val coin: String? = null,
        @Json(name = "type") val type: String? = null,
        @Json(name = "title") val title: String? = null
    ) : Parcelable
}
