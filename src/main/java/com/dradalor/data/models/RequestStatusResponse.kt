/*
 * Carries an optional message and status from a Moshi-parsed JSON reply and implements Parcelable
 * by hand.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class RequestStatusResponse(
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

 /**
  * Returns 0 because no file descriptors are written.
  */
 override fun describeContents(): Int {
  return 0
 }

 companion object CREATOR : Parcelable.Creator<RequestStatusResponse> {
  override fun createFromParcel(parcel: Parcel): RequestStatusResponse {
   return RequestStatusResponse(
    parcel.readString(),
    if (parcel.readInt() == 0) null else parcel.readInt()
   )
  }

  /**
   * Supplies null-filled typed arrays when the platform asks for them while reading arrays of this
   * type.
   */
  override fun newArray(size: Int): Array<RequestStatusResponse?> {
   return arrayOfNulls(size)
  }
 }
}
