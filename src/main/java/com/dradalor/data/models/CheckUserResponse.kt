/*
 * Models a server reply about one user, parsed from JSON by Moshi via the @Json names and made
 * Parcelable. The response wraps an optional Data holding mobile, name, profile image and user id,
 * plus a message and a status. writeToParcel and the Parcel constructors must keep one field
 * order.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CheckUserResponse(
    @Json(name = "data")
    val `data`: Data? = null,
    @Json(name = "message")
    val message: String? = null,
    @Json(name = "status")
    val status: Int? = null
) : Parcelable {
    // Nullable values are preceded by a presence flag (0 = null, 1 = value follows)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
if (data == null) {
    parcel.writeInt(0)
} else {
    parcel.writeInt(1)
    // Data's four strings follow the flag directly with no length, so the reading constructor
    // calls Data.CREATOR right after it reads a 1.
    data.writeToParcel(parcel, flags)
}
parcel.writeString(message)
// Same flag scheme as data: a status of 200 writes 1 then 200, while null writes just 0.
if (status == null) {
    parcel.writeInt(0)
} else {
    parcel.writeInt(1)
    parcel.writeInt(status)
}
    }

    /**
     * Zero means the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    data class Data(
        @Json(name = "mobile")
        val mobile: String? = null,
        @Json(name = "name")
        val name: String? = null,
        @Json(name = "profile_image")
        val profileImage: String? = null,
        @Json(name = "user_id")
        val userId: String? = null
    ) : Parcelable {
        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    return Data(parcel)
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Reads mobile, name, profileImage and userId in the order writeToParcel writes them; the
         * two lists must stay in step.
         */
        constructor(parcel: Parcel) : this(
            mobile = parcel.readString(),
            name = parcel.readString(),
            profileImage = parcel.readString(),
            userId = parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(mobile)
            parcel.writeString(name)
            parcel.writeString(profileImage)
            parcel.writeString(userId)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<CheckUserResponse> {
            override fun createFromParcel(parcel: Parcel): CheckUserResponse {
                return CheckUserResponse(parcel)
            }

            override fun newArray(size: Int): Array<CheckUserResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
