/*
 * Grade label paired with a color string; both default to empty text.
 */
package com.dradalor.ui.tutor.exam_result

data class GradeModel(
    var grade: String = "",
    var color: String = ""
)
