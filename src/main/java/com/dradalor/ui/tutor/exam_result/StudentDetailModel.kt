/*
 * Holds one student's exam-result fields as mutable strings, each defaulting to empty, plus a
 * showAdd flag defaulting to false.
 */
package com.dradalor.ui.tutor.exam_result

/**
 * Because every property has a default, StudentDetailModel() with no arguments builds a blank
 * entry.
 */
data class StudentDetailModel(
    var id: String = "",
    var edtStudent: String ="",
    var edtMark: String = "",
    var edtGrade: String = "",
    var edtRemarks: String = "",
    var edtNotes: String = "",
    var status: String = "",
    var static: String = "",
    var showAdd:Boolean= false
)
