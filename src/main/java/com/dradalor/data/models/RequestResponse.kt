/*
 * Pairs an optional message string with an optional integer status, filled from JSON by Moshi and
 * written to a Parcel as the string, a flag, then the value.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class RequestResponse(
 @Json(name = "message")
 val message: String? = null,
 @Json(name = "status")
 val status: Int? = null
) : Parcelable {
 override fun writeToParcel(parcel: Parcel, flags: Int) {
  parcel.writeString(message)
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

 companion object CREATOR : Parcelable.Creator<RequestResponse> {
  override fun createFromParcel(parcel: Parcel): RequestResponse {
   // Reading must mirror the order in writeToParcel, because changing either side alone misaligns
   // every later field.
   return RequestResponse(
    parcel.readString(),
    if (parcel.readInt() == 0) null else parcel.readInt()
   )
  }

  override fun newArray(size: Int): Array<RequestResponse?> {
   return arrayOfNulls(size)
  }
 }
}
