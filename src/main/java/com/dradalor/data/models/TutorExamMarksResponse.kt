/*
 * Moshi parses a JSON response with data, message and status keys into these nested data classes,
 * and @Parcelize generates their Parcelable code so a parsed result can travel in a Bundle or
 * Intent. Every property is nullable and defaults to null.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Top-level envelope of the response; status is the only numeric field here.
 */
@Parcelize
data class TutorExamMarksResponse(
	@Json(name = "data")
	val data: Data? = null,
	@Json(name = "message")
	val message: String? = null,
	@Json(name = "status")
	val status: Int? = null
) : Parcelable {

	/**
	 * One exam mark record; marks, totals and dates arrive as raw strings, so callers must parse
	 * them before comparing or doing arithmetic.
	 */
	@Parcelize
	data class Data(

		@Json(name = "class_id")
		val classId: String? = null,
		@Json(name = "class_static")
		val classStatic: String? = null,
		@Json(name = "create_at")
		val createAt: String? = null,
		@Json(name = "display_status")
		val displayStatus: String? = null,
		@Json(name = "exam_name")
		val examName: String? = null,

		@Json(name = "exam_date")
		val examDate: String?  = null,
		@Json(name = "class_name")
		val className: String?  = null,
		@Json(name = "grade")
		val grade: String? = null,
		@Json(name = "id")
		val id: String? = null,
		@Json(name = "marks")
		val marks: String? = null,
		@Json(name = "note_to_parent")
		val noteToParent: String? = null,
		@Json(name = "remark")
		val remark: String? = null,
		@Json(name = "student_id")
		val studentId: String? = null,
		@Json(name = "subject")
		val subject: String? = null,
		@Json(name = "total_grade")
		val totalGrade: TotalGrade? = null,
		@Json(name = "total_marks")
		val totalMarks: String? = null,
		@Json(name = "tutor_id")
		val tutorId: String? = null,
		@Json(name = "update_at")
		val updateAt: String? = null
	) : Parcelable {

		/**
		 * Maps only the six fixed keys A1 to C2 of total_grade; other keys in that object are not
		 * kept.
		 */
		@Parcelize
		data class TotalGrade(
			@Json(name = "A1")
			val a1: String? = null,
			@Json(name = "A2")
			val a2: String? = null,
			@Json(name = "B1")
			val b1: String? = null,
			@Json(name = "B2")
			val b2: String? = null,
			@Json(name = "C1")
			val c1: String? = null,
			@Json(name = "C2")
			val c2: String? = null
		) : Parcelable
	}
}
