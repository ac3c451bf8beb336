/*
 * Holds a message and optional numeric status that Moshi takes from the JSON keys "message" and
 * "status", and lets the object move through a Parcel. CREATOR builds instances with the private
 * constructor, which reads fields in writeToParcel's order.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class AddMemberResponse(

    @Json(name = "message")
    val message: String? = null,

    @Json(name = "status")
    val status: Int? = null
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<AddMemberResponse> {
        override fun createFromParcel(parcel: Parcel): AddMemberResponse {
            return AddMemberResponse(parcel)
        }

        override fun newArray(size: Int): Array<AddMemberResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * After the message, a 0 flag gives a null status; otherwise the next int is the status, so 1
     * then 2 yields 2.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        // A leading 0 marks a null status, 1 is followed by the value
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
    }

    /**
     * No file descriptors are written, so 0 is returned.
     */
    override fun describeContents(): Int {
        return 0
    }
}
