package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CoinPriceResponse(
    @Json(name = "data") val `data`: Data? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    /**
     * coinPrice must be an integer string: the caller runs toInt() on it.
     */
    @Parcelize
    data class Data(
        @Json(name = "coin_price") val coinPrice: String? = null
    ) : Parcelable
}
