/*
 * Models a reply with an optional nested Data holding coins, parents, referral code, student and
 * tutor strings, with Moshi mapping the JSON keys and Parcelable flattening the whole object. The
 * writer and reader walk the same order: the Data flag and fields, then message, then the status
 * flag and value.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ReferralCodeResponse(
 @Json(name = "data")
 val data: Data? = null,
 @Json(name = "message")
 val message: String? = null,
 @Json(name = "status")
 val status: Int? = null
) : Parcelable {
 override fun writeToParcel(parcel: Parcel, flags: Int) {
  if (data == null) {
   parcel.writeInt(0)
  } else {
   parcel.writeInt(1)
   // Data's fields go inline after the flag, so createFromParcel rebuilds it by calling
   // Data.CREATOR directly.
   data.writeToParcel(parcel, flags)
  }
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

 companion object CREATOR : Parcelable.Creator<ReferralCodeResponse> {
  override fun createFromParcel(parcel: Parcel): ReferralCodeResponse {
   // A null Data reads back from a single 0 int. The status check here uses != 0, which gives the
   // same result for the 0 or 1 flag that the writer emits.
   return ReferralCodeResponse(
    if (parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel),
    parcel.readString(),
    if (parcel.readInt() != 0) parcel.readInt() else null
   )
  }

  override fun newArray(size: Int): Array<ReferralCodeResponse?> {
   return arrayOfNulls(size)
  }
 }

 data class Data(
  @Json(name = "coins")
  val coins: String? = null,
  @Json(name = "parents")
  val parents: String? = null,
  @Json(name = "referral_code")
  val referralCode: String? = null,
  @Json(name = "student")
  val student: String? = null,
  @Json(name = "tutor")
  val tutor: String? = null
 ) : Parcelable {
  /**
   * writeString accepts null, so the five strings need no flags and are read back by position.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
   parcel.writeString(coins)
   parcel.writeString(parents)
   parcel.writeString(referralCode)
   parcel.writeString(student)
   parcel.writeString(tutor)
  }

  override fun describeContents(): Int {
   return 0
  }

  companion object CREATOR : Parcelable.Creator<Data> {
   override fun createFromParcel(parcel: Parcel): Data {
    return Data(
     parcel.readString(),
     parcel.readString(),
     parcel.readString(),
     parcel.readString(),
     parcel.readString()
    )
   }

   override fun newArray(size: Int): Array<Data?> {
    return arrayOfNulls(size)
   }
  }
 }
}
