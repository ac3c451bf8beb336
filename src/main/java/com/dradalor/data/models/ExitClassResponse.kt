/*
 * Carries a message and status decoded by Moshi from the "message" and "status" JSON keys, and
 * lets the object travel in a Parcel. writeToParcel writes the message, then a presence flag and
 * the status; the private constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ExitClassResponse(
    @Json(name = "message")
    val message: String? = null,
    @Json(name = "status")
    val status: Int? = null
) : Parcelable {
    /**
     * Reads must mirror writeToParcel's order; a 0 flag yields a null status, and no further int
     * is read.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        // A leading 0/1 flag marks whether a status value follows
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExitClassResponse> {
        override fun createFromParcel(parcel: Parcel): ExitClassResponse {
            return ExitClassResponse(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the platform to fill.
         */
        override fun newArray(size: Int): Array<ExitClassResponse?> {
            return arrayOfNulls(size)
        }
    }
}
