/*
 * Maps a JSON exam-list reply (a list of exams, a message and a status code) through Moshi field
 * names, and lets it travel between Android components as a Parcel. The outer writeToParcel and
 * Parcel constructor must stay in step: list marker, size, a marker per item with its fields, then
 * message, then status marker and value. Each Data item writes and reads its eight strings in one
 * fixed order, so adding, removing or reordering a field means changing both sides together.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ExamListResponse(

    @Json(name = "data")
    val `data`: List<Data>? = null,

    @Json(name = "message")
    val message: String? = null,

    @Json(name = "status")
    val status: Int? = null
) :Parcelable  {
    data class Data(

        @Json(name = "created_at")
        val createdAt: String? = null,

        @Json(name = "exam_date")
        val examDate: String? = null,

        @Json(name = "exam_name")
        val examName: String? = null,

        @Json(name = "id")
        val id: String? = null,

        @Json(name = "description")
        val description: String? = null,

        @Json(name = "standard")
        val standard: String? = null,

        @Json(name = "is_subscribe")
        val is_subscribe: String? = null,

        @Json(name = "updated_at")
        val updatedAt: String? = null
    ) :Parcelable{
        /**
         * Reads the eight strings back in the order writeToParcel writes them; readString can
         * return null, which fits the nullable fields.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        /**
         * This sequence is the wire format and must match the Parcel constructor field for field.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(createdAt)
            parcel.writeString(examDate)
            parcel.writeString(examName)
            parcel.writeString(id)
            parcel.writeString(description)
            parcel.writeString(standard)
            parcel.writeString(is_subscribe)
            parcel.writeString(updatedAt)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so the Android Parcelable lookup finds it; the outer class also calls
         * createFromParcel directly for each present item.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
    // Nullable values are prefixed with a 0/1 presence marker
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else {
            // The size follows the presence marker of 1; for example, a list of two items whose
            // second is null reads as 1, 2, 1, eight strings, 0.
            val size = parcel.readInt()
            val list = ArrayList<Data?>(size)
            for (i in 0 until size) {
                list.add(if (parcel.readInt() == 0) null else Data.createFromParcel(parcel))
            }
            @Suppress("UNCHECKED_CAST")
            list as List<Data>
        },
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null
    ) {
    }

    /**
     * For example, status 200 ends the output with 1, 200, a null status ends it with a single 0,
     * and a null data list is a single 0 with no size.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val list: List<Data?>? = data
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (item in list) {
                if (item == null) {
                    parcel.writeInt(0)
                    continue
                }
                parcel.writeInt(1)
                item.writeToParcel(parcel, flags)
            }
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

    companion object CREATOR : Parcelable.Creator<ExamListResponse> {
        override fun createFromParcel(parcel: Parcel): ExamListResponse {
            return ExamListResponse(parcel)
        }

        override fun newArray(size: Int): Array<ExamListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
