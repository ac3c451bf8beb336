/*
 * Exercises the student's classroom tab against classes that a tutor account creates through the
 * API. Each test calls setUp, which makes the tutor and signs the student in. It then adds classes
 * with newClass, with or without the student in them, and opens the tab with classroom. The tests
 * act in the UI and check both the views and the API's records, such as the tutor's notifications
 * or the student's remaining classes.
 */
package com.dradalor.student

import android.Manifest
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dradalor.R
import com.dradalor.ui.student.st_classroom.StClassroomFragment
import com.dradalor.ui.student.st_classroom.StClassroomFragment1
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_exam_marks.StExamMarksFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The classroom list, joining by token, a class and leaving it, an exam result card. */
class StClassroomTest : StudentTest() {

    /**
     * Assigned only in setUp, a plain method rather than a JUnit hook, so every test must call
     * setUp before newClass or reading this throws UninitializedPropertyAccessException.
     */
    private lateinit var tutor: String

    /** A tutor's class (the student is put in it when [withStudent]); gives the class data. */
    private fun newClass(name: String, subject: String, withStudent: Boolean) =
        api("tutor/add_classroom", tutor, "class_name" to name, "subject" to subject, "link" to "meet.example.org/$subject",
            "description" to "$subject for class 10", *(if (withStudent) arrayOf("users[]" to userId) else arrayOf()))
            .getAsJsonObject("data")

    private fun setUp() {
        // The tutor's auth token, used as the caller of every tutor API call in this class.
        tutor = newUser("Ravi Tutor", "9876500100", "tutor")["vAuthToken"].asString
        signInStudent()
    }

    private fun classroom(): StDashboardActivity {
        val home = open("true").get()
        click(home.findViewById(R.id.nav_classroom))
        // Checking the adapter waits until the class list is bound, not just until the fragment is
        // current.
        waitUntil { home.current() is StClassroomFragment && home.current()!!.requireView().findViewById<RecyclerView>(R.id.rv_class_list).adapter != null }
        return home
    }

    @Test
    fun classesBuddiesAndMarksAreListed() {
        setUp()
        // Only Physics and Maths include the student, so two of the three classes are expected in
        // the list.
        val physics = newClass("Physics 10A", "Physics", true)
        newClass("Maths 10B", "Maths", true)
        newClass("Chemistry 10C", "Chemistry", false)
        // One student, one mark, marked public, so the exam marks list below has exactly one row.
        api("tutor/add_exam_marks_by_tutor", tutor, "class_id" to physics["class_id"].asString, "exam_name" to "Unit test 1",
            "subject" to "Physics", "total_marks" to "50", "exam_date" to "10-05-2024", "students[]" to userId, "marks[]" to "42",
            "grade[]" to "A2", "remark[]" to "Good", "notes[]" to "", "display_status[]" to "public", "class_static[]" to "enable")
        val home = classroom()
        val rv = home.view(R.id.rv_class_list) as RecyclerView
        assertEquals(2, count(rv))
        assertEquals("Physics 10A", row(rv, 0).findViewById<TextView>(R.id.tv_buddy).text.toString())
        assertEquals(1, count(home.view(R.id.rv_exam_marks)))
        assertTrue(home.view(R.id.tv_exam_marks).isShown)
    }

    @Test
    fun joinAClassWithTheTutorsToken() {
        setUp()
        newClass("Physics 10A", "Physics", true)
        val cl = newClass("Biology 10D", "Biology", false)
        val home = classroom()
        // The class token is typed with a leading "#".
        home.type(R.id.edt_token, "#" + cl["token"].asString)
        click(home.view(R.id.btn_submit))
        waitUntil { latestToast() == "Request sent to the tutor" }
        assertTrue(dialogWith(R.id.btn_ok).isShowing)
        // A sent request clears the token field.
        assertEquals("", (home.view(R.id.edt_token) as TextView).text.toString())
        // the tutor got the join request
        val notes = api("tutor/get_notifications", tutor)
        // The join request reaches the tutor as a notification that names the class.
        assertTrue(notes.toString().contains("wants to join Biology 10D"))
    }

    @Test
    fun emptyTokenIsRefused() {
        setUp()
        newClass("Physics 10A", "Physics", true)
        val home = classroom()
        click(home.view(R.id.btn_submit))
        assertEquals(home.getString(R.string.error_token), latestToast())
        // A refused empty token sends nothing, so the tutor has no notifications at all.
        assertTrue(api("tutor/get_notifications", tutor).getAsJsonArray("data").size() == 0)
    }

    @Test
    fun classDetailAndLeave() {
        setUp()
        newClass("Physics 10A", "Physics", true)
        newClass("Maths 10B", "Maths", true)
        val home = classroom()
        // Row 1 is Maths 10B, whose subject and description are checked on the detail screen.
        click(row(home.view(R.id.rv_class_list) as RecyclerView, 1).findViewById(R.id.tv_buddy))
        assertTrue(home.current() is StClassroomFragment1)
        waitUntil { home.view(R.id.sv_my_classroom).isShown }
        assertEquals("Maths", (home.view(R.id.tv_subject) as TextView).text.toString())
        assertEquals("Maths for class 10", (home.view(R.id.tv_class_desc) as TextView).text.toString())
        click(home.view(R.id.btn_exit))
        // Confirms leaving in the dialog that holds the yes button.
        click(dialogWith(R.id.tvYes).findViewById(R.id.tvYes))
        waitUntil { home.current() is StClassroomFragment }
        // An empty class_id asks for all the student's classes; after leaving Maths only Physics
        // should remain.
        val classes = api("student/get_student_classes", token, "class_id" to "").getAsJsonObject("data").getAsJsonArray("classes")
        assertEquals(1, classes.size())
        assertEquals("Physics 10A", classes[0].asJsonObject["class_name"].asString)
    }

    @Test
    fun examResultCardSavedAsImage() {
        setUp()
        val cl = newClass("Physics 10A", "Physics", true)
        // A second student is marked so that the result card's grade tallies each count one.
        val other = newUser("Meera Das", "9876500002", "student")["id"].asString
        api("tutor/add_exam_marks_by_tutor", tutor, "class_id" to cl["class_id"].asString, "exam_name" to "Unit test 1",
            "subject" to "Physics", "total_marks" to "50", "exam_date" to "10-05-2024",
            "students[]" to userId, "students[]" to other, "marks[]" to "42", "marks[]" to "35", "grade[]" to "A2", "grade[]" to "B1",
            "remark[]" to "Good", "remark[]" to "Fair", "notes[]" to "", "notes[]" to "",
            "display_status[]" to "public", "display_status[]" to "public", "class_static[]" to "enable", "class_static[]" to "enable")
        val home = classroom()
        click(row(home.view(R.id.rv_exam_marks) as RecyclerView, 0).findViewById(R.id.tv_buddy))
        assertTrue(home.current() is StExamMarksFragment)
        waitUntil { (home.view(R.id.tv_exam_name) as TextView).text.toString() == "Unit test 1" }
        assertEquals("42", (home.view(R.id.tv_marks_score) as TextView).text.toString())
        assertEquals("10-05-2024", (home.view(R.id.tv_exam_date) as TextView).text.toString())
        // One A2 and one B1 across the two students give a tally of 1 for each grade.
        assertEquals("1", (home.view(R.id.tv_a2) as TextView).text.toString())
        assertEquals("1", (home.view(R.id.tv_b1) as TextView).text.toString())
        // Granted before the tap so the image save is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        click(home.view(R.id.img_download))
        assertEquals("Image Saved Successfully", latestToast())
    }
}
