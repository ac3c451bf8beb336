/*
 * Holds a parsed JSON list of records plus a message and a status, with Moshi mapping keys through
 * @Json, and makes the structure passable through an Android Parcel. Each record holds dates, a
 * dream, a time, a reward and a student id, all as strings. The outer writeToParcel and
 * createFromParcel pair frames the list with presence flags and a count, and hands each non-null
 * element to the nested Data's own write and read pair. Both layers depend on writes and reads
 * following one fixed order.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class SmartGoalListResponse (

  @Json(name = "data" ) val data    : List<Data?>? = null,
  @Json(name = "message" ) val message : String? = null,
  @Json(name = "status"  ) val status  : Int?    = null

):Parcelable {
  data class Data (

    @Json(name = "achieve_date" ) val achieveDate : String? = null,
    @Json(name = "created_at"   ) val createdAt   : String? = null,
    @Json(name = "dream"        ) val dream       : String? = null,
    @Json(name = "time"        ) val time       : String? = null,
    @Json(name = "id"           ) val id          : String? = null,
    @Json(name = "reward"       ) val reward      : String? = null,
    @Json(name = "date"         ) val date        : String? = null,
    @Json(name = "student_id"   ) val studentId   : String? = null,
    @Json(name = "updated_at"   ) val updatedAt   : String? = null

  ):Parcelable {

    /**
     * Nine strings go out in constructor order, matching the nine positional readString calls in
     * createFromParcel; adding a field means appending it on both sides at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(achieveDate)
      parcel.writeString(createdAt)
      parcel.writeString(dream)
      parcel.writeString(time)
      parcel.writeString(id)
      parcel.writeString(reward)
      parcel.writeString(date)
      parcel.writeString(studentId)
      parcel.writeString(updatedAt)
    }

    /**
     * Returning 0 declares that the flattened content holds no file descriptors or other special
     * objects.
     */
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

  companion object CREATOR : Parcelable.Creator<SmartGoalListResponse> {
    override fun createFromParcel(parcel: Parcel): SmartGoalListResponse {
      val data = if (parcel.readInt() == 0) {
        null
      } else {
        val size = parcel.readInt()
        // The list is presized from the count that the writer stored right after the presence
        // flag.
        val list = ArrayList<Data?>(size)
        var i = 0
        while (i != size) {
          list.add(if (parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel))
          i++
        }
        list
      }
      val message = parcel.readString()
      // The flag is read first, so the status int is only consumed when the writer emitted 1; a
      // null status takes a single int in the parcel.
      val status = if (parcel.readInt() != 0) parcel.readInt() else null
      return SmartGoalListResponse(data, message, status)
    }

    override fun newArray(size: Int): Array<SmartGoalListResponse?> {
      return arrayOfNulls(size)
    }
  }
}
