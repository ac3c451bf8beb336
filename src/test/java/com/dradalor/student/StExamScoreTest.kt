/*
 * Tests the exam score screen's two tabs and the marks kept for a student's own exams. ownExams
 * seeds two own exams through the API and marks the first one. ownTab opens the drawer item and
 * switches the pager to its second tab, and loaded polls until OwnExamActivity has built its exam
 * picker. The tests act on list rows and dialogs, then compare the marks the API returns with what
 * the screen showed or submitted.
 */
package com.dradalor.student

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dradalor.R
import com.dradalor.ui.student.own_exam.OwnExamFragment
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_exam_marks.StExamMarksFragment
import com.dradalor.ui.student.st_exam_score.StExamScoreFragment
import com.dradalor.ui.student.st_own_exam_list.OwnExamActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The exam score tabs, the own exam marks and deleting them, entering marks for an own exam. */
class StExamScoreTest : StudentScreenTest() {

    /** Two own exams, the first with marks. */
    private fun ownExams(): List<String> {
        api("student/add_exam", token, "exam_name" to "Maths test", "exam_date" to "2024-08-01", "subject" to "Maths", "topic" to "Algebra")
        api("student/add_exam", token, "exam_name" to "Science test", "exam_date" to "2024-08-05", "subject" to "Science", "topic" to "Light")
        // The ids are read back in list order; the tests treat ids[0] as Maths test and ids[1] as
        // Science test.
        val ids = api("student/get_student_own_exam_list", token).getAsJsonArray("data").map { it.asJsonObject["id"].asString }
        // Only the first exam gets marks here, so every test starts with one marked exam.
        api("student/add_exam_marks", token, "exam_id" to ids[0], "total_marks" to "50", "marks" to "44", "grade" to "A2", "remark" to "Good")
        return ids
    }

    /** The drawer's "Exam scores", on its second tab (own exams). */
    private fun ownTab(home: StDashboardActivity): OwnExamFragment {
        tap(home.findViewById(R.id.ll_exam_score))
        assertTrue(home.current() is StExamScoreFragment)
        // The second radio button moves the pager to page 1, which is asserted next.
        tap(home.view(R.id.mRbStep2))
        val pager = home.view(R.id.view_pager) as ViewPager2
        assertEquals(1, pager.currentItem)
        // Lets the pager attach the page's fragment before the child fragments are searched;
        // single fails unless exactly one OwnExamFragment is there.
        idle()
        return home.current()!!.childFragmentManager.fragments.filterIsInstance<OwnExamFragment>().single()
    }

    /** OwnExamActivity builds its exam picker once the own exam list is in. */
    private fun loaded(screen: OwnExamActivity) =
        try { screen.dialog; true } catch (e: UninitializedPropertyAccessException) { false }

    @Test
    fun tabsShowClassMarksAndOwnExams() {
        val tutor = newUser("Ravi Tutor", "9876500100", "tutor")["vAuthToken"].asString
        signInStudent()
        // The student is put in the class so that the tutor's marks apply to them.
        val cl = api("tutor/add_classroom", tutor, "class_name" to "Physics 10A", "subject" to "Physics", "users[]" to userId).getAsJsonObject("data")
        api("tutor/add_exam_marks_by_tutor", tutor, "class_id" to cl["class_id"].asString, "exam_name" to "Unit test 1", "subject" to "Physics",
            "total_marks" to "50", "exam_date" to "10-05-2024", "students[]" to userId, "marks[]" to "42", "grade[]" to "A2")
        val home = open("true").get()
        tap(home.findViewById(R.id.ll_exam_score))
        val score = home.current() as StExamScoreFragment
        val pager = home.view(R.id.view_pager) as ViewPager2
        // Two tabs: class marks first, own exams second.
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(0, pager.currentItem)
        idle()
        assertTrue(score.childFragmentManager.fragments.any { it is StExamMarksFragment })
        waitUntil { (home.view(R.id.tv_marks_score) as TextView).text.toString() == "42" } // the student's latest exam
        tap(home.view(R.id.mRbStep2))
        idle()
        assertTrue(score.childFragmentManager.fragments.any { it is OwnExamFragment })
    }

    @Test
    fun ownMarksAreListedAndDeleted() {
        signInStudent()
        val ids = ownExams()
        // The second exam is marked too, so the list shows two rows.
        api("student/add_exam_marks", token, "exam_id" to ids[1], "total_marks" to "40", "marks" to "30", "grade" to "B1", "remark" to "Fair")
        val home = open("true").get()
        val own = ownTab(home)
        val rv = own.requireView().findViewById<RecyclerView>(R.id.rv_exam_mark)
        waitUntil { count(rv) == 2 }
        assertEquals("Maths test", row(rv, 0).findViewById<TextView>(R.id.tv_exam_name).text.toString())
        // The row's marks field shows the obtained marks, 44 of the 50.
        assertEquals("44", row(rv, 0).findViewById<TextView>(R.id.edt_marks).text.toString())
        tap(row(rv, 0).findViewById(R.id.tv_delete))
        val confirm = latestDialog()
        assertEquals(home.getString(R.string.delete_marks_desc), confirm.findViewById<TextView>(R.id.tvTitle).text.toString())
        tap(confirm.findViewById(R.id.tvYes))
        // The row goes once deletion is confirmed, and the API then holds only the Science test
        // marks.
        waitUntil { count(own.requireView().findViewById(R.id.rv_exam_mark)) == 1 }
        val left = api("student/get_exam_marks", token).getAsJsonArray("data")
        assertEquals(1, left.size())
        assertEquals("Science test", left[0].asJsonObject["exam_name"].asString)
        // deleting the last row shows the empty state
        tap(row(rv, 0).findViewById(R.id.tv_delete))
        tap(latestDialog().findViewById(R.id.tvYes))
        waitUntil { own.requireView().findViewById<android.view.View>(R.id.ll_no_data_own_exam).isShown }
    }

    @Test
    fun enterMarksForAnOwnExam() {
        signInStudent()
        val ids = ownExams()
        val home = open("true").get()
        val own = ownTab(home)
        tap(own.requireView().findViewById(R.id.btn_add))
        // The add button starts OwnExamActivity, which is replayed below from the captured intent.
        val start = shadowOf(home).nextStartedActivity
        assertEquals(OwnExamActivity::class.java.name, start.component!!.className)
        val screen = Robolectric.buildActivity(OwnExamActivity::class.java, start).setup().get()
        waitUntil { loaded(screen) }
        tap(screen.findViewById(R.id.edt_exam_name))
        val picker = latestDialog()
        val list = picker.findViewById<RecyclerView>(R.id.rvStd)
        assertEquals(2, count(list))
        // Row 1 of the picker is Science test, and picking it fills the exam name and date.
        tap(row(list, 1).findViewById(R.id.ll_main))
        assertEquals("Science test", screen.findViewById<TextView>(R.id.edt_exam_name).text.toString())
        // A date stored year first is shown day, month, year.
        assertEquals("05-08-2024", screen.findViewById<TextView>(R.id.edt_exam_date).text.toString())
        screen.findViewById<TextView>(R.id.edt_total_marks).text = "40"
        screen.findViewById<TextView>(R.id.edt_marks).text = "36"
        screen.findViewById<TextView>(R.id.edt_grade).text = "A1"
        screen.findViewById<TextView>(R.id.edt_remarks).text = "Very good"
        tap(screen.findViewById(R.id.btn_add_marks))
        waitUntil { screen.isFinishing }
        val marks = api("student/get_exam_marks", token).getAsJsonArray("data").map { it.asJsonObject }
        val science = marks.single { it["exam_id"].asString == ids[1] }
        assertEquals("36", science["marks"].asString)
        assertEquals("A1", science["grade"].asString)
        // Saving finishes the screen and starts the next one with is_show "true".
        assertEquals("true", shadowOf(screen).nextStartedActivity.getStringExtra("is_show"))
    }

    @Test
    fun totalMarksAreRequired() {
        signInStudent()
        ownExams()
        // Started without an intent; the screen still loads the own exam list.
        val screen = Robolectric.buildActivity(OwnExamActivity::class.java).setup().get()
        waitUntil { loaded(screen) }
        tap(screen.findViewById(R.id.edt_exam_name))
        tap(row(latestDialog().findViewById(R.id.rvStd), 0).findViewById(R.id.ll_main))
        // Marks are set but the total is left empty.
        screen.findViewById<TextView>(R.id.edt_marks).text = "36"
        tap(screen.findViewById(R.id.btn_add_marks))
        assertEquals(screen.getString(R.string.error_exam_total_marks), latestToast())
        // Only the marks ownExams added remain, so nothing was saved.
        assertEquals(1, api("student/get_exam_marks", token).getAsJsonArray("data").size())
    }
}
