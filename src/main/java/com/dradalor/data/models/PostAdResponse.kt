/*
 * Carries the message and optional numeric status that Moshi maps from the JSON keys "message" and
 * "status", and flattens both into a Parcel for passing between Android components.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PostAdResponse(
 @Json(name = "message")
 val message: String? = null,
 @Json(name = "status")
 val status: Int? = null
) : Parcelable {
 override fun writeToParcel(parcel: Parcel, flags: Int) {
  parcel.writeString(message)
  // A null status writes only a 0 flag, while status 5 writes 1 then 5.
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

 companion object CREATOR : Parcelable.Creator<PostAdResponse> {
  override fun createFromParcel(parcel: Parcel): PostAdResponse {
   return PostAdResponse(
    parcel.readString(),
    if (parcel.readInt() == 0) null else parcel.readInt()
   )
  }

  override fun newArray(size: Int): Array<PostAdResponse?> {
   return arrayOfNulls(size)
  }
 }
}
