/*
 * Holds a JSON response of exam entries, mapped by Moshi field names, and lets it be passed
 * between Android components as a Parcelable. The outer writeToParcel writes the list, then
 * message, then status, and hands each non-null entry to Data.writeToParcel. CREATOR reads the
 * values back in that same order and calls Data.CREATOR for each entry that is present. Any change
 * to the write order must be matched on the read side, or later reads pick up the wrong bytes.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class OwnExamListResponse(

	@Json(name="data")
	val data: List<Data?>? = null,

	@Json(name="message")
	val message: String? = null,

	@Json(name="status")
	val status: Int? = null
) : Parcelable {
	override fun describeContents(): Int {
		// Returns 0 because no field holds a file descriptor.
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Nullable values are preceded by a presence flag (0 = null, 1 = present)
		val arrayValue = data
		if (arrayValue == null) parcel.writeInt(0) else {
		    parcel.writeInt(1)
		    // The count follows the list flag so the reader knows how many element slots to
		    // expect; for example, the list [A, null] writes 1, 2, 1, A's nine strings, then 0.
		    parcel.writeInt(arrayValue.size)
		    arrayValue.forEach { elementValue ->
		        if (elementValue == null) parcel.writeInt(0) else {
		            parcel.writeInt(1)
		            elementValue.writeToParcel(parcel, flags)
		        }
		    }
		}
		// writeString stores null itself, so message needs no presence flag.
		parcel.writeString(message)
		val statusValue = status
		if (statusValue == null) parcel.writeInt(0) else {
		    parcel.writeInt(1)
		    parcel.writeInt(statusValue)
		}
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<OwnExamListResponse> {
			override fun createFromParcel(parcel: Parcel): OwnExamListResponse {
			    val data: List<Data?>? = parcel.let {
			        // The list flag is read first; if it is 0, the count and elements are not
			        // read.
			        val present = it.readInt()
			        if (present == 0) null else {
			            val arraySize = it.readInt()
			            (0 until arraySize).map {
			                parcel.let {
			                    val elementPresent = it.readInt()
			                    // The element flag must be read before Data.CREATOR consumes the
			                    // nine strings that follow it.
			                    if (elementPresent == 0) null else Data.CREATOR.createFromParcel(parcel)
			                }
			            }.toMutableList()
			        }
			    }
			    val message: String? = parcel.let {
			        it.readString()
			    }
			    val status: Int? = parcel.let {
			        val present = it.readInt()
			        // The status value is read only when its flag is non-zero, which matches the
			        // conditional write.
			        if (present == 0) null else parcel.readInt()
			    }
			    return OwnExamListResponse(data, message, status)
			}

			override fun newArray(size: Int): Array<OwnExamListResponse?> {
			    return arrayOfNulls(size)
			}
		}
	}

	data class Data(

		@Json(name="created_at")
		val createdAt: String? = null,

		@Json(name="exam_date")
		val examDate: String? = null,

		@Json(name="exam_name")
		val examName: String? = null,

		@Json(name="id")
		val id: String? = null,

		@Json(name="subject")
		val subject: String? = null,

		@Json(name="syllabus")
		val syllabus: String? = null,

		@Json(name="topic")
		val topic: String? = null,

		@Json(name="updated_at")
		val updatedAt: String? = null,

		@Json(name="user_id")
		val userId: String? = null
	) : Parcelable {
		override fun describeContents(): Int {
			return 0
		}

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			// Writes the nine strings in declaration order; createFromParcel below reads them in
			// this same order and passes them to the constructor by position.
			parcel.writeString(createdAt)
			parcel.writeString(examDate)
			parcel.writeString(examName)
			parcel.writeString(id)
			parcel.writeString(subject)
			parcel.writeString(syllabus)
			parcel.writeString(topic)
			parcel.writeString(updatedAt)
			parcel.writeString(userId)
		}

		companion object {
			@JvmField
			val CREATOR = object : Parcelable.Creator<Data> {
				override fun createFromParcel(parcel: Parcel): Data {
				    val createdAt: String? = parcel.let {
				        it.readString()
				    }
				    val examDate: String? = parcel.let {
				        it.readString()
				    }
				    val examName: String? = parcel.let {
				        it.readString()
				    }
				    val id: String? = parcel.let {
				        it.readString()
				    }
				    val subject: String? = parcel.let {
				        it.readString()
				    }
				    val syllabus: String? = parcel.let {
				        it.readString()
				    }
				    val topic: String? = parcel.let {
				        it.readString()
				    }
				    val updatedAt: String? = parcel.let {
				        it.readString()
				    }
				    val userId: String? = parcel.let {
				        it.readString()
				    }
				    // Arguments are positional, so this order must match both the constructor and
				    // the write sequence.
				    return Data(createdAt, examDate, examName, id, subject, syllabus, topic, updatedAt, userId)
				}

				override fun newArray(size: Int): Array<Data?> {
				    return arrayOfNulls(size)
				}
			}
		}

	}
}
