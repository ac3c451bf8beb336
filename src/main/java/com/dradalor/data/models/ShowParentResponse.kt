/*
 * Holds a parsed JSON response made of a nullable list of records, a message and a status, with
 * Moshi mapping JSON keys through @Json, and lets the whole structure pass through an Android
 * Parcel. The outer writeToParcel and CREATOR.createFromParcel must agree on one field order. They
 * hand each list element to the nested Data's own write and read pair, whose string order must
 * likewise match Data's constructor parameter order.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class ShowParentResponse (

  @Json(name = "data" ) val data    : List<Data?>? = null,
  @Json(name = "message" ) val message : String? = null,
  @Json(name = "status"  ) val status  : Int?    = null

) : Parcelable {
  data class Data (

    @Json(name = "celender"      ) val celender      : String? = null,
    @Json(name = "classroom"     ) val classroom     : String? = null,
    @Json(name = "coin"          ) val coin          : String? = null,
    @Json(name = "id"            ) val id            : String? = null,
    @Json(name = "mobile"        ) val mobile        : String? = null,
    @Json(name = "name"          ) val name          : String? = null,
    @Json(name = "profile_image" ) val profileImage  : String? = null,
    @Json(name = "to_do_list"    ) val toDoList      : String? = null

  ):Parcelable {

    /**
     * Writes the eight strings in constructor order because createFromParcel rebuilds Data by
     * passing eight readString results positionally; reordering either side would shift values
     * into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(celender)
      parcel.writeString(classroom)
      parcel.writeString(coin)
      parcel.writeString(id)
      parcel.writeString(mobile)
      parcel.writeString(name)
      parcel.writeString(profileImage)
      parcel.writeString(toDoList)
    }

    override fun describeContents(): Int {
      return 0
    }

    /**
     * Named CREATOR so the companion becomes the static CREATOR field that Parcelable readers look
     * up.
     */
    companion object CREATOR : Parcelable.Creator<Data> {
      override fun createFromParcel(parcel: Parcel): Data {
        return Data(
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString())
      }

      override fun newArray(size: Int): Array<Data?> {
        return arrayOfNulls(size)
      }
    }
  }

  // Each nullable list, element and status is preceded by a 0/1 presence flag.
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Example: a list of one record then null, with status 200, writes 1, 2, 1, the record's eight
    // strings, 0, the message, then 1, 200.
    val data = this.data
    if (data == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(data.size)
      for (item in data) {
        if (item == null) {
          parcel.writeInt(0)
        } else {
          parcel.writeInt(1)
          item.writeToParcel(parcel, flags)
        }
      }
    }
    parcel.writeString(message)
    val status = this.status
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

  companion object CREATOR : Parcelable.Creator<ShowParentResponse> {
    override fun createFromParcel(parcel: Parcel): ShowParentResponse {
      val data = if (parcel.readInt() == 0) {
        null
      } else {
        val size = parcel.readInt()
        val list = ArrayList<Data?>(size)
        var i = 0
        // A stored size of 0 skips the loop and yields an empty list, which stays distinct from
        // the null list signalled by a leading 0 flag.
        while (i != size) {
          list.add(if (parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel))
          i++
        }
        list
      }
      val message = parcel.readString()
      val status = if (parcel.readInt() != 0) parcel.readInt() else null
      return ShowParentResponse(data, message, status)
    }

    override fun newArray(size: Int): Array<ShowParentResponse?> {
      return arrayOfNulls(size)
    }
  }
}
