/*
 * Holds the parsed reply to an order-creation request. Moshi fills the outer status, message and
 * nested data object by their JSON names. Parcelize lets the result travel between Android
 * components as a Parcelable. Every field defaults to null, so a missing key leaves null rather
 * than failing.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CreateOrderResponse(
    @Json(name = "data")
    val `data`: Data? = null,
    @Json(name = "message")
    val message: String? = null,
    @Json(name = "status")
    val status: Int? = null
) : Parcelable {

    /**
     * Amounts and createdAt are Int, so a JSON number with a fraction makes parsing fail instead
     * of truncating.
     */
    @Parcelize
    data class Data(
        @Json(name = "amount")
        val amount: Int? = null,
        @Json(name = "amount_due")
        val amountDue: Int? = null,
        @Json(name = "amount_paid")
        val amountPaid: Int? = null,
        @Json(name = "attempts")
        val attempts: Int? = null,
        @Json(name = "created_at")
        val createdAt: Int? = null,
        @Json(name = "currency")
        val currency: String? = null,
        @Json(name = "entity")
        val entity: String? = null,
        @Json(name = "id")
        val id: String? = null,
        @Json(name = "notes")
        val notes: Notes? = null,
        @Json(name = "offer_id")
        val offerId: String? = null,
        @Json(name = "receipt")
        val receipt: String? = null,
        @Json(name = "status")
        val status: String? = null
    ) : Parcelable {

        /**
         * Declares no properties, so keys inside notes are skipped; as a plain class, it compares
         * by identity, not content.
         */
        @Parcelize
        class Notes : Parcelable
    }
}
