/*
 * Holds a message and an optional status parsed by Moshi from JSON, and round-trips both through a
 * Parcel.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class RemoveUserResponse(
 @Json(name = "message")
 val message: String? = null,
 @Json(name = "status")
 val status: Int? = null
) : Parcelable {
 override fun writeToParcel(parcel: Parcel, flags: Int) {
  parcel.writeString(message)
  // A 0 or 1 presence flag comes before the status because writeInt takes a plain int. For
  // example, null writes 0, and status 3 writes 1 then 3.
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

 companion object CREATOR : Parcelable.Creator<RemoveUserResponse> {
  override fun createFromParcel(parcel: Parcel): RemoveUserResponse {
   return RemoveUserResponse(
    parcel.readString(),
    if (parcel.readInt() == 0) null else parcel.readInt()
   )
  }

  override fun newArray(size: Int): Array<RemoveUserResponse?> {
   return arrayOfNulls(size)
  }
 }
}
