/*
 * Maps the JSON keys "message" and "status" to a nullable string and integer, and moves both
 * through a Parcel in one fixed order.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PostCalResponse(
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

 companion object CREATOR : Parcelable.Creator<PostCalResponse> {
  override fun createFromParcel(parcel: Parcel): PostCalResponse {
   // Kotlin evaluates arguments left to right, so the reads follow the write order, and a 0 flag
   // yields a null status.
   return PostCalResponse(
    parcel.readString(),
    if (parcel.readInt() == 0) null else parcel.readInt()
   )
  }

  override fun newArray(size: Int): Array<PostCalResponse?> {
   return arrayOfNulls(size)
  }
 }
}
