/*
 * Covers the screens a linked parent reaches from the dashboard drawer. Each test first seeds data
 * through api(...) calls made as the student or a tutor (tok gives that user's token). It then
 * opens ParentsDashboardActivity, waits for the to-do section it opens with, taps a drawer item,
 * and waits for the expected fragment and RecyclerView row counts. Many tests finish by reading
 * the server again through api to confirm that a delete or edit was actually sent. The shared
 * helpers (linkedParent, user, link, signIn, dashboard, waitFor, rows, clickRow, toast, prefs,
 * nextStarted) come from the base test.
 */
package com.dradalor.parents

import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.ui.parents.pa_calendar.PaCalendarFragment
import com.dradalor.ui.parents.pa_classroom.PaClassFragment
import com.dradalor.ui.parents.pa_classroom.PaClassRoomFragment
import com.dradalor.ui.parents.pa_classroom.PaExamFragment
import com.dradalor.ui.parents.pa_event.PaEventActivity
import com.dradalor.ui.parents.pa_notification.PaNotificationFragment
import com.dradalor.ui.parents.pa_setting.PaSettingFragment
import com.dradalor.ui.parents.parents_edit_profile.ParentsEditProfileActivity
import com.dradalor.ui.parents.parents_profile.ParentsProfileActivity
import com.dradalor.ui.parents.referal_code.PaReferCodeFrgment
import com.dradalor.ui.parents.to_do_list.PaToDoFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The screens a linked parent opens from the dashboard's drawer. */
class ParentScreensTest : ParentTest() {

    /**
     * Every seeded date uses this value, so all to-dos, goals and marks fall on the current day
     * and month; Locale.US keeps the digits the same whatever the default locale is.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /**
     * Waits until the dashboard shows its first section, the to-do list, before tapping the drawer
     * item; the activity is returned so callers can wait for the fragment that item opens.
     */
    private fun openFromDrawer(item: Int): androidx.appcompat.app.AppCompatActivity {
        val a = dashboard()
        waitFor<PaToDoFragment>(a)
        tap(a.v<View>(item))
        return a
    }

    /**
     * Two pending to-dos for today at 17:00 and 18:00; eventDetail expects the second calendar row
     * to be the "Revision" one.
     */
    private fun todos(student: JSONObject) {
        api("student/add_to_do_list", tok(student), "task_type" to "Homework", "status" to "pending", "priority" to "imp_urgent",
            "description" to "Maths exercise 4", "date" to today, "time" to "17:00")
        api("student/add_to_do_list", tok(student), "task_type" to "Revision", "status" to "pending", "priority" to "notimp_urgent",
            "description" to "Science chapter 2", "date" to today, "time" to "18:00")
    }

    /** Two notifications listed; deleting one leaves one, on screen and on the server. */
    @Test
    fun notificationsAndDelete() {
        // linkedParent returns the parent and the student as a pair; only the parent is needed
        // here.
        val (parent, _) = linkedParent()
        // A second student's rejected link adds a second parent notification to the one
        // linkedParent alone produces (deleteAll sees exactly 1), which gives the 2 rows waited
        // for below.
        link(parent, user("Bela", "9000000005", "student"), accept = false)
        val a = openFromDrawer(R.id.ll_notifications)
        val rv = waitFor<PaNotificationFragment>(a).requireView().findViewById<RecyclerView>(R.id.rv_notificatiom)
        waitUntil { rows(rv) == 2 }
        // Taps the delete button in row 0, then confirms in the dialog; the row count only drops
        // after the confirm.
        clickRow(rv, 0, R.id.btn_delete)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvYes))
        waitUntil { rows(rv) == 1 }
        // The server list must also shrink to 1, so the delete was sent and was not only removed
        // from the screen.
        assertEquals(1, (api("user/get_parent_notifications", prefs().token) as JSONArray).length())
    }

    /** Delete all empties the list and shows the no-data panel. */
    @Test
    fun deleteAll() {
        linkedParent()
        val a = openFromDrawer(R.id.ll_notifications)
        val v = waitFor<PaNotificationFragment>(a).requireView()
        // A freshly linked parent has exactly one notification.
        waitUntil { rows(v.findViewById(R.id.rv_notificatiom)) == 1 }
        tap(v.findViewById<View>(R.id.tv_delete_all))
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvYes))
        waitUntil { v.findViewById<View>(R.id.ll_no_data_notification).visibility == View.VISIBLE }
        // Delete all must empty the server list too, not only the screen.
        assertEquals(0, (api("user/get_parent_notifications", prefs().token) as JSONArray).length())
    }

    /** Turning push notifications off is sent and stored. */
    @Test
    fun notificationSwitch() {
        linkedParent()
        val a = openFromDrawer(R.id.ll_notification)
        // The switch starts on once the stored setting has loaded, so the test waits for that
        // before toggling it.
        val sw = waitFor<PaSettingFragment>(a).requireView().findViewById<Switch>(R.id.switch_notification)
        waitUntil { sw.isChecked }
        // The switch is marked as pressed before the click, as a real touch would leave it, so the
        // click looks like a user's tap.
        sw.isPressed = true
        sw.performClick()
        waitUntil { toast() == "Notification setting updated" }
        // After the toast, the stored user's notificationSetting must read "0".
        assertEquals("0", prefs().user!!.notificationSetting)
    }

    /** The profile shows the stored parent and leads to the edit screen. */
    @Test
    fun viewProfile() {
        linkedParent()
        val a = openFromDrawer(R.id.ll_notification)
        // The profile image in settings starts the profile screen; since Robolectric records the
        // start instead of running it, the test builds that activity from the recorded intent.
        tap(waitFor<PaSettingFragment>(a).requireView().findViewById<View>(R.id.img_profile))
        val p = Robolectric.buildActivity(ParentsProfileActivity::class.java, nextStarted(a)).setup().get()
        // The name is filled in later, so the test waits for it before checking the phone field.
        waitUntil { p.v<TextView>(R.id.tv_parents_name).text.toString() == "Ravi" }
        assertEquals("9000000002", p.v<EditText>(R.id.edt_phone_no).text.toString())
        tap(p.v<View>(R.id.btn_edit_parents))
        assertEquals(ParentsEditProfileActivity::class.java.name, nextStarted(p).component!!.className)
    }

    /** A new name is saved on the server and in the stored user. */
    @Test
    fun editProfile() {
        val (_, student) = linkedParent()
        // Built with no intent, so the field can only be filled with "Ravi" from the stored
        // parent.
        val e = Robolectric.buildActivity(ParentsEditProfileActivity::class.java).setup().get()
        waitUntil { e.v<EditText>(R.id.edt_name).text.toString() == "Ravi" }
        e.v<EditText>(R.id.edt_name).setText("Ravi Kumar")
        tap(e.v<View>(R.id.btn_edit))
        // Saving finishes this screen and starts the profile screen, which the next line checks.
        waitUntil { e.isFinishing }
        assertEquals(ParentsProfileActivity::class.java.name, nextStarted(e).component!!.className)
        assertEquals("Ravi Kumar", prefs().user!!.name)
        // The student's parent list on the server must show the new name as well as the stored
        // user.
        assertTrue(api("user/get_all_parents", tok(student)).toString().contains("Ravi Kumar"))
    }

    /** An empty name is refused before anything is sent. */
    @Test
    fun emptyNameRefused() {
        val (_, student) = linkedParent()
        val e = Robolectric.buildActivity(ParentsEditProfileActivity::class.java).setup().get()
        waitUntil { e.v<EditText>(R.id.edt_name).text.toString() == "Ravi" }
        // A name of spaces only must be refused with error_name; the exact "\"Ravi\"" in the
        // student's parent list shows that no new name was saved.
        e.v<EditText>(R.id.edt_name).setText("  ")
        tap(e.v<View>(R.id.btn_edit))
        assertEquals(e.getString(R.string.error_name), toast())
        assertTrue(api("user/get_all_parents", tok(student)).toString().contains("\"Ravi\""))
    }

    /** The student's referral code, coins and coin history. */
    @Test
    fun coinsAndReferralCode() {
        val (_, student) = linkedParent()
        val code = student.getString("referral_code")
        // Two more students sign up with the linked student's referral code; for these two
        // referrals the test expects "20" coins, "2" students and two history rows.
        user("Kiran", "9000000006", "student", referral = code)
        user("Mira", "9000000007", "student", referral = code)
        val a = openFromDrawer(R.id.ll_coins)
        val v = waitFor<PaReferCodeFrgment>(a).requireView()
        // Waiting for the code first makes sure the screen's data has loaded before the coin
        // counts are read.
        waitUntil { v.findViewById<TextView>(R.id.tv_refer_code).text.toString() == code }
        assertEquals("20", v.findViewById<TextView>(R.id.tv_coins).text.toString())
        assertEquals("2", v.findViewById<TextView>(R.id.tv_student_coin).text.toString())
        waitUntil { rows(v.findViewById(R.id.rv_coin_history)) == 2 }
    }

    /** The student's to-dos and goals, read only. */
    @Test
    fun toDoAndGoals() {
        val (_, student) = linkedParent()
        todos(student)
        for (dream in listOf("Top the class", "Learn guitar"))
            // Two smart goals for today, added as the student.
            api("student/add_smart_goal", tok(student), "dream" to dream, "reward" to "A trip", "achieve_date" to today, "time" to "10:00", "goal_id" to "")
        // No drawer tap is needed: the dashboard opens on the to-do section, which holds both
        // lists.
        val v = waitFor<PaToDoFragment>(dashboard()).requireView()
        waitUntil { rows(v.findViewById(R.id.rv_st_to_do_list)) == 2 && rows(v.findViewById(R.id.rv_goal)) == 2 }
        // The add card stays hidden, since a parent can only read the student's to-dos.
        assertEquals(View.GONE, v.findViewById<View>(R.id.cv_add_to_do).visibility)
    }

    /** No to-dos and no goals shows the no-data panel. */
    @Test
    fun nothingShowsNoData() {
        linkedParent()
        // With nothing seeded, only the no-data panel is expected.
        val v = waitFor<PaToDoFragment>(dashboard()).requireView()
        waitUntil { v.findViewById<View>(R.id.ll_no_data_to_do).visibility == View.VISIBLE }
    }

    private fun classesAndMarks(student: JSONObject) {
        // A tutor creates two classrooms, "Algebra" (Maths) and "Physics" (Science), each with the
        // student as its only member, and keeps the ids returned in the response.
        val tutor = user("Tara", "9000000003", "tutor")
        val ids = listOf("Maths" to "Algebra", "Science" to "Physics").map { (subject, name) ->
            (api("tutor/add_classroom", tok(tutor), "class_name" to name, "subject" to subject, "link" to "meet.example/$name",
                "description" to "$name for class 10", "users[]" to student.getString("id")) as JSONObject).getString("id")
        }
        // One exam per class: index 0 gives "Unit test 1" with mark 71, and index 1 gives "Unit
        // test 2" with mark 72; both have grade A2 and are public.
        for ((i, id) in ids.withIndex())
            api("tutor/add_exam_marks_by_tutor", tok(tutor), "class_id" to id, "exam_name" to "Unit test ${i + 1}", "subject" to "Maths",
                "total_marks" to "100", "exam_date" to today, "students[]" to student.getString("id"), "marks[]" to "7${i + 1}",
                "grade[]" to "A2", "remark[]" to "Good", "display_status[]" to "public", "class_static[]" to "enable")
    }

    /**
     * Seeds the classes and marks, opens the exam section, and returns its view once both lists
     * show 2 rows.
     */
    private fun classScreen(): View {
        val (_, student) = linkedParent()
        classesAndMarks(student)
        val a = openFromDrawer(R.id.ll_student_exam)
        val v = waitFor<PaClassFragment>(a).requireView()
        waitUntil { rows(v.findViewById(R.id.rv_class_list)) == 2 && rows(v.findViewById(R.id.rv_exam_marks)) == 2 }
        return v
    }

    /** The student's classes and exam marks. */
    @Test
    fun classesAndMarksAreListed() {
        val v = classScreen()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tv_title).visibility)
        // The title is shown and the token field is hidden in the parent's view of classes.
        assertEquals(View.GONE, v.findViewById<View>(R.id.edt_token).visibility)
    }

    /** A class row opens its detail. */
    @Test
    fun classDetail() {
        val v = classScreen()
        // Row 0 is the first class created, "Algebra", whose link, subject and description are
        // checked below.
        clickRow(v.findViewById(R.id.rv_class_list), 0, R.id.tv_buddy)
        // The fragment's view context is the dashboard activity, which waitFor needs to find the
        // detail fragment.
        val a = v.context as androidx.appcompat.app.AppCompatActivity
        val d = waitFor<PaClassRoomFragment>(a).requireView()
        waitUntil { d.findViewById<TextView>(R.id.tv_link).text.toString() == "Algebra" }
        assertEquals("Maths", d.findViewById<TextView>(R.id.tv_subject).text.toString())
        assertEquals("Algebra for class 10", d.findViewById<TextView>(R.id.tv_class_desc).text.toString())
    }

    /** An exam-mark row opens the mark, the grade and the class's grade spread. */
    @Test
    fun examMarkDetail() {
        val v = classScreen()
        // Row 1 is the second exam, so its detail should show "Unit test 2" with mark "72".
        clickRow(v.findViewById(R.id.rv_exam_marks), 1, R.id.tv_buddy)
        val a = v.context as androidx.appcompat.app.AppCompatActivity
        val d = waitFor<PaExamFragment>(a).requireView()
        waitUntil { d.findViewById<TextView>(R.id.tv_exam_name).text.toString() == "Unit test 2" }
        assertEquals("72", d.findViewById<TextView>(R.id.tv_marks_score).text.toString())
        assertEquals("A2", d.findViewById<TextView>(R.id.tv_grade).text.toString())
        // The grade spread counts one A2, because the student is the only one marked in that
        // class.
        assertEquals("1", d.findViewById<TextView>(R.id.tv_a2).text.toString())
    }

    private fun calendar(): View {
        val (_, student) = linkedParent()
        todos(student)
        val a = openFromDrawer(R.id.ll_student_cal)
        val v = waitFor<PaCalendarFragment>(a).requireView()
        // The two to-dos seeded for today show as two events in the current month.
        waitUntil { rows(v.findViewById(R.id.rv_events)) == 2 }
        return v
    }

    /** This month's events; the next month (empty) says so. */
    @Test
    fun calendarMonths() {
        val v = calendar()
        // Everything was seeded for today, so the next month has no events and shows the no-event
        // text.
        tap(v.findViewById<View>(R.id.img_next_month))
        waitUntil { v.findViewById<View>(R.id.tv_no_event).visibility == View.VISIBLE }
        assertEquals(0, rows(v.findViewById(R.id.rv_events)))
    }

    /** An event row opens its detail. */
    @Test
    fun eventDetail() {
        val v = calendar()
        // Tapping row 1 starts PaEventActivity; the test builds it from the recorded intent, since
        // the start is only recorded and not run.
        clickRow(v.findViewById(R.id.rv_events), 1, R.id.ll_main)
        val intent = nextStarted(v.context as android.app.Activity)
        assertEquals(PaEventActivity::class.java.name, intent.component!!.className)
        val e = Robolectric.buildActivity(PaEventActivity::class.java, intent).setup().get()
        waitUntil { e.v<TextView>(R.id.tv_class_title).text.toString() == "Revision" }
        assertEquals("Science chapter 2", e.v<TextView>(R.id.tv_description).text.toString())
    }
}
