/*
 * Holds the message and status that Moshi decodes from the "message" and "status" JSON keys, and
 * makes them Parcelable. The message goes first, followed by a 0/1 flag and, when present, the
 * status; CREATOR rebuilds an instance by reading these back in the same sequence.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ExitGrpResponse(
    @Json(name = "message")
    val message: String? = null,
    @Json(name = "status")
    val status: Int? = null
) : Parcelable {
    /**
     * The argument order must match writeToParcel; when the flag read is 0, status stays null and
     * the second readInt is skipped.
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

    /**
     * The platform finds the Parcel factory by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<ExitGrpResponse> {
        override fun createFromParcel(parcel: Parcel): ExitGrpResponse {
            return ExitGrpResponse(parcel)
        }

        override fun newArray(size: Int): Array<ExitGrpResponse?> {
            return arrayOfNulls(size)
        }
    }
}
