/*
 * Maps a JSON exam-marks reply (a list of marks records, a message and a status code) through
 * Moshi field names and lets it travel between Android components as a Parcel. The outer class
 * writes the list behind a presence marker and size, each item behind its own marker, then the
 * message and a marked status; its Parcel constructor reads in that same order. Each Data record
 * holds ten nullable strings for one exam's marks, written and read in declaration order, so both
 * sides must change together.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ExamMarksResponse(

    @Json(name = "data")
    val data: List<Data>? = null,

    @Json(name = "message")
    val message: String? = null,

    @Json(name = "status")
    val status: Int? = null
) :Parcelable {

    data class Data(

        @Json(name = "created_at")
        val createdAt: String? = null,

        @Json(name = "exam_date")
        val examDate: String? = null,

        @Json(name = "exam_id")
        val examId: String? = null,

        @Json(name = "exam_name")
        val examName: String? = null,

        @Json(name = "grade")
        val grade: String? = null,

        @Json(name = "id")
        val id: String? = null,

        @Json(name = "marks")
        val marks: String? = null,

        @Json(name = "remark")
        val remark: String? = null,

        @Json(name = "total_marks")
        val totalMarks: String? = null,

        @Json(name = "updated_at")
        val updatedAt: String? = null
    ) :Parcelable{
        /**
         * Reads ten strings in the order writeToParcel writes them; reading one too few or too
         * many would shift every later field, including the outer message and status.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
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
         * examId comes between examDate and examName here, and the constructor relies on this
         * exact sequence.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(createdAt)
            parcel.writeString(examDate)
            parcel.writeString(examId)
            parcel.writeString(examName)
            parcel.writeString(grade)
            parcel.writeString(id)
            parcel.writeString(marks)
            parcel.writeString(remark)
            parcel.writeString(totalMarks)
            parcel.writeString(updatedAt)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so the Android Parcelable lookup finds it; the outer constructor calls
         * createFromParcel for each item whose marker is 1.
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
            // An empty list is written as 1 then 0 and reads back as an empty list, not null, so
            // empty and missing data stay distinct.
            val size = parcel.readInt()
            val list = ArrayList<Data?>(size)
            for (i in 0 until size) {
                // A marker of 0 puts null at that position, so items keep the positions they were
                // written in.
                list.add(if (parcel.readInt() == 0) null else Data.createFromParcel(parcel))
            }
            @Suppress("UNCHECKED_CAST")
            list as List<Data>
        },
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null
    ) {
    }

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
        // The message needs no marker of its own because writeString records null itself and
        // readString gives it back.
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

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<ExamMarksResponse> {
        override fun createFromParcel(parcel: Parcel): ExamMarksResponse {
            return ExamMarksResponse(parcel)
        }

        override fun newArray(size: Int): Array<ExamMarksResponse?> {
            return arrayOfNulls(size)
        }
    }
}
