/*
 * Drives the exam-result screen that a classroom's "Class marks" option opens, then checks what
 * BackendStub stored. openClassMarks reaches the screen, fillRow fills one student row through the
 * picker dialogs, and submitExam enters the exam header and submits. Every step taps through
 * TutorTest.tap, which first moves the clock on. Each test then reads BackendStub.db.tExams and
 * tMarks to compare the saved rows.
 */
package com.dradalor.tutor

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.dradalor.R
import com.dradalor.stub.backend.BackendStub
import com.dradalor.ui.tutor.edit_classroom.EditClassFragment
import com.dradalor.ui.tutor.exam_result.ExamResultFragment
import com.dradalor.ui.tutor.institution.InstitutionFragment
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** Enter exam results, one row per student. */
class ExamResultTest : TutorTest() {

    /**
     * Taps the clickable layout of row i in a picker list. The list is laid out first by row(), so
     * the view holder exists even if the list was never drawn.
     */
    private fun TutorDashboardActivity.pickIn(list: View, i: Int) = tap(row(list, i).findViewById(R.id.ll_main))

    /**
     * i is the row in rv_student, while studentRow and gradeRow are positions in the picker
     * dialogs. For example, fillRow(1, 1, "67", 2, ...) picks the second student and the third
     * grade, which the first test expects to be saved as "B1". Each field is looked up again
     * through row(), which lays the list out anew.
     */
    private fun TutorDashboardActivity.fillRow(i: Int, studentRow: Int, marks: String, gradeRow: Int, remark: String, note: String, public: Boolean, stats: Boolean) {
        val rv = view(R.id.rv_student)
        tap(row(rv, i).findViewById(R.id.edt_student_name))
        // dialog() gives the latest dialog shown, so each pick must follow the tap that opened
        // that picker.
        pickIn(dialog().findViewById(R.id.rvStd), studentRow)
        row(rv, i).findViewById<EditText>(R.id.edt_marks).setText(marks)
        tap(row(rv, i).findViewById(R.id.edt_grade))
        pickIn(dialog().findViewById(R.id.rvStd), gradeRow)
        row(rv, i).findViewById<EditText>(R.id.edt_notes).setText(remark)
        row(rv, i).findViewById<EditText>(R.id.edt_parents_notes).setText(note)
        tap(row(rv, i).findViewById(if (public) R.id.rb_public else R.id.rb_private))
        tap(row(rv, i).findViewById(if (stats) R.id.rb_enable else R.id.rb_disable))
    }

    /** The exam's name, subject, total 100 and date (the 14th of [month] 2025), then submit. */
    private fun TutorDashboardActivity.submitExam(name: String, month: Int) {
        // The fields belong to the current fragment, and type() drains the main looper after each
        // one.
        view(R.id.edt_classroom_name).type(name)
        view(R.id.edt_subject).type("Mathematics")
        view(R.id.edt_total_marks).type("100")
        // The month given to updateDate is zero-based, as in Calendar, so month 2 is saved as
        // "2025-03-14".
        tap(view(R.id.edt_exam_date))
        (dialog() as DatePickerDialog).apply { updateDate(2025, month, 14); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // Drains the main looper after the date dialog closes, before submit reads the form.
        idle()
        tap(view(R.id.btn_submit))
    }

    /** The tutor's one classroom, its options, then "Class marks" once its students are in. */
    private fun TutorDashboardActivity.openClassMarks() {
        // Waiting for exactly one classroom makes row 0 the classroom this test created.
        waitUntil { current() is InstitutionFragment && count(view(R.id.rv_classroom)) == 1 }
        tap(row(view(R.id.rv_classroom), 0).findViewById(R.id.img_edit))
        // The edit screen's two options must be in before index 1 can be tapped.
        waitUntil { count(view(R.id.rv_option)) == 2 }
        tap(row(view(R.id.rv_option), 1).findViewById(R.id.cs_option))   // "Class marks"
        val exam = current() as ExamResultFragment
        // Reading exam.dialog fails until the fragment has built it; runCatching turns that
        // failure into a false result, so the wait keeps going.
        waitUntil { runCatching { exam.dialog }.isSuccess }               // the class's students are in
    }

    @Test
    fun enterExamResultsForTwoStudents() {
        // Students are added to the classroom in this order, so picker row 0 is Asha and row 1 is
        // Bina, as the saved marks confirm.
        val asha = student("Asha Rao", "9811111111")["id"].asString
        val bina = student("Bina Das", "9822222222")["id"].asString
        signInTutor()
        val classId = classroom("Algebra I", "Mathematics", asha, bina)
        val home = dashboard("true")
        home.openClassMarks()
        // The exam screen opens with the classroom's name already filled in.
        assertEquals("Algebra I", text(home.view(R.id.edt_classroom_name)))

        home.fillRow(0, 0, "88", 0, "Solid work", "Keep practising", public = true, stats = true)
        // Adding a row only works once row 0 is complete, which takes the list from 1 row to 2.
        tap(row(home.view(R.id.rv_student), 0).findViewById(R.id.img_add))
        assertEquals(2, count(home.view(R.id.rv_student)))
        home.fillRow(1, 1, "67", 2, "Revise graphs", "Needs help at home", public = false, stats = false)
        home.submitExam("Unit test 1", 2)

        waitUntil { home.current() is EditClassFragment }
        // single() fails unless exactly one exam was saved.
        val e = BackendStub.db.tExams.single()
        assertEquals(listOf("Unit test 1", "Mathematics", "100", "2025-03-14", classId),
            listOf(e["exam_name"], e["subject"], e["total_marks"], e["exam_date"], e["class_id"]))
        // Marks are compared in stored order: row 0 first, then row 1.
        val marks = BackendStub.db.tMarks.map { listOf(it["student_id"], it["marks"], it["grade"], it["remark"], it["note_to_parent"], it["display_status"], it["class_static"]) }
        assertEquals(listOf(
            listOf(asha, "88", "A1", "Solid work", "Keep practising", "public", "enable"),
            listOf(bina, "67", "B1", "Revise graphs", "Needs help at home", "private", "disable")), marks)

        // a second exam in the same run starts with no rows of the first
        waitUntil { count(home.view(R.id.rv_option)) == 2 }
        // Back on EditClassFragment, the same option opens a fresh exam-result screen.
        tap(row(home.view(R.id.rv_option), 1).findViewById(R.id.cs_option))
        waitUntil { runCatching { (home.current() as ExamResultFragment).dialog }.isSuccess }
        home.fillRow(0, 1, "70", 2, "Better", "Keep going", public = true, stats = true)
        home.submitExam("Unit test 2", 3)
        waitUntil { BackendStub.db.tExams.size == 2 }
        // Only the marks tied to the second exam's id are checked; if the first exam's rows had
        // carried over, Asha would appear here too.
        assertEquals(listOf(bina), BackendStub.db.tMarks.filter { it["exam_id"] == BackendStub.db.tExams[1]["id"] }.map { it["student_id"] })
    }

    @Test
    fun addAsksForTheNoteToParents() {
        val asha = student("Asha Rao", "9811111111")["id"].asString
        signInTutor()
        classroom("Algebra I", "Mathematics", asha)
        val home = dashboard("true")
        home.openClassMarks()
        // The note to parents is left empty.
        home.fillRow(0, 0, "88", 0, "Solid work", "", public = true, stats = true)
        tap(row(home.view(R.id.rv_student), 0).findViewById(R.id.img_add))
        // Adding is refused with a toast, and the list stays at one row.
        assertEquals("enter notes", toast())
        assertEquals(1, count(home.view(R.id.rv_student)))
    }

    @Test
    fun removeTakesOutTheTappedRow() {
        val asha = student("Asha Rao", "9811111111")["id"].asString
        val bina = student("Bina Das", "9822222222")["id"].asString
        signInTutor()
        classroom("Algebra I", "Mathematics", asha, bina)
        val home = dashboard("true")
        home.openClassMarks()
        home.fillRow(0, 0, "88", 0, "Solid work", "Keep practising", public = true, stats = true)
        tap(row(home.view(R.id.rv_student), 0).findViewById(R.id.img_add))
        home.fillRow(1, 1, "67", 2, "Revise graphs", "Needs help at home", public = false, stats = false)
        // Removes row 0 (Asha) once tvYes confirms it, leaving Bina's row alone.
        tap(row(home.view(R.id.rv_student), 0).findViewById(R.id.img_remove))
        tap(dialog().findViewById(R.id.tvYes))
        assertEquals(1, count(home.view(R.id.rv_student)))
        home.submitExam("Unit test 1", 2)
        waitUntil { home.current() is EditClassFragment }
        // Only Bina's marks are saved, so the removed row never reaches the backend.
        assertEquals(listOf(bina), BackendStub.db.tMarks.map { it["student_id"] })
    }
}
