package com.dradalor.parents

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.pa_calendar.PaCalendarFragment
import com.dradalor.ui.parents.pa_setting.PaSettingFragment
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.parents.parents_sign_up.ParentsSignUpFragment
import com.dradalor.ui.parents.to_do_list.PaToDoFragment
import com.dradalor.ui.selection.SelectionActivity
import com.dradalor.ui.student.st_sign_up.StSignUpFragment
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The parent's home, the access gate, linking a student, log out, back. */
class ParentHomeTest : ParentTest() {

    /** The drawer header shows the signed-in parent; a drawer item swaps the screen. */
    @Test
    fun homeAndDrawer() {
        linkedParent()
        val a = dashboard()
        waitFor<PaToDoFragment>(a)
        assertEquals("Ravi", a.v<TextView>(R.id.tv_parent_name).text.toString())
        assertEquals("9000000002", a.v<TextView>(R.id.tv_parent_no).text.toString())
        tap(a.v<android.view.View>(R.id.ll_notification))
        waitFor<PaSettingFragment>(a)
    }

    /** An accepted link opens the first granted section (to-do) and hides "Add student". */
    @Test
    fun accessGateOpensFirstGrantedSection() {
        linkedParent()
        val a = dashboard()
        waitFor<PaToDoFragment>(a)
        assertEquals(android.view.View.GONE, a.v<android.view.View>(R.id.ll_add_student).visibility)
    }

    /** Only the calendar granted: it opens first; the coins item asks for access. */
    @Test
    fun sectionWithoutAccessIsRefused() {
        val student = user("Asha", "9000000001", "student")
        val parent = user("Ravi", "9000000002", "parent")
        api("student/add_parent", tok(student), "parent_id" to parent.getString("id"),
            "to_do_list" to "no", "celender" to "yes", "coin" to "no", "classroom" to "no")
        signIn(parent)
        val a = dashboard()
        waitFor<PaCalendarFragment>(a)
        tap(a.v<android.view.View>(R.id.ll_coins))
        assertEquals("Please ask to your student to provide coin access", toast())
        assertTrue(shownIs<PaCalendarFragment>(a))
    }

    /** A request not yet accepted shows the waiting panel and gates the sections. */
    @Test
    fun pendingRequestWaits() {
        val student = user("Asha", "9000000001", "student")
        val parent = user("Ravi", "9000000002")
        api("user/register_user", null, "user_id" to parent.getString("id"), "type" to "parent", "student_id" to student.getString("id"))
        signIn(parent)
        val a = dashboard()
        val f = waitFor<ParentsSignUpFragment>(a)
        waitUntil { f.requireView().findViewById<android.view.View>(R.id.ll_waiting).visibility == android.view.View.VISIBLE }
        tap(a.v<android.view.View>(R.id.ll_coins))
        assertEquals(a.getString(R.string.waiting_request_desc), toast())
    }

    /** After the student rejects the request, "Add student" is offered and opens the form. */
    @Test
    fun rejectedParentAsksAgain() {
        val parent = user("Ravi", "9000000002")
        link(parent, user("Asha", "9000000001", "student"), accept = false)
        signIn(parent)
        val a = dashboard()
        waitUntil { a.v<android.view.View>(R.id.ll_add_student).visibility == android.view.View.VISIBLE }
        tap(a.v<android.view.View>(R.id.ll_add_student))
        waitUntil { (shown(a) as? ParentsSignUpFragment)?.view?.findViewById<android.view.View>(R.id.sv_sign_up)?.visibility == android.view.View.VISIBLE }
    }

    /** A new parent adds the student's number and submits: the request waits for the student. */
    @Test
    fun linkStudent() {
        val student = user("Asha", "9000000001", "student")
        val parent = user("Ravi", "9000000002")
        signIn(parent)
        val a = dashboard()
        // a parent with no student yet lands on the form
        waitUntil { (shown(a) as? ParentsSignUpFragment)?.view?.findViewById<android.view.View>(R.id.sv_sign_up)?.visibility == android.view.View.VISIBLE }
        tap(a.v<android.view.View>(R.id.ll_add_student))
        val f = waitFor<ParentsSignUpFragment>(a)
        val v = f.requireView()
        askForAsha(v)
        val access = api("user/get_parent_access", null, "parent_id" to parent.getString("id")) as JSONObject
        assertEquals("0", access.getString("is_accepted"))
        val notes = api("student/get_notifications", tok(student)).toString()
        assertTrue(notes.contains("Ravi wants to access your account as parent"))
    }

    /** The request is sent once: coming back to the app (here after the student said no) doesn't send it again. */
    @Test
    fun resumeDoesNotResendTheRequest() {
        val student = user("Asha", "9000000001", "student")
        val parent = user("Ravi", "9000000002")
        signIn(parent)
        val c = Robolectric.buildActivity(ParentsDashboardActivity::class.java,
            ParentsDashboardActivity.getStartIntent(RuntimeEnvironment.getApplication(), "true")).setup()
        val v = waitFor<ParentsSignUpFragment>(c.get()).requireView()
        askForAsha(v)
        val request = (api("student/get_notifications", tok(student)) as JSONArray).getJSONObject(0)
        api("student/accept_or_reject_parent_request", tok(student), "notification_id" to request.getString("id"), "status" to "2")

        c.pause().resume()

        waitUntil { GlobalContext.get().get<OkHttpClient>().dispatcher.runningCallsCount() == 0 }
        val asked = (api("student/get_notifications", tok(student)) as JSONArray).let { n -> (0 until n.length()).map { n.getJSONObject(it) } }
        assertEquals(1, asked.count { it.getString("push_type") == "5" })
    }

    /** Submitting before a student was added is refused. */
    @Test
    fun submitWithoutStudentIsRefused() {
        signIn(user("Ravi", "9000000002"))
        val a = dashboard()
        tap(a.v<android.view.View>(R.id.ll_add_student))
        val v = waitFor<ParentsSignUpFragment>(a).requireView()
        v.findViewById<EditText>(R.id.edt_student_name).setText("Asha")
        tap(v.findViewById<android.view.View>(R.id.btn_submit_parents))
        assertEquals(a.getString(R.string.error_mobile_no), toast())
    }

    /** Log out through the confirm dialog: the token dies and the login screen opens. */
    @Test
    fun logout() {
        StSignUpFragment.isLogout = "" // a student sign-up screen shown earlier in this JVM sets it
        linkedParent()
        val a = dashboard()
        waitFor<PaToDoFragment>(a)
        val token = prefs().token
        tap(a.v<android.view.View>(R.id.ll_logout))
        tap(ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tvYes))
        waitUntil { a.isFinishing }
        assertEquals(LoginActivity::class.java.name, nextStarted(a).component!!.className)
        assertEquals(null, prefs().token)
        assertEquals(401, call("user/get_parent_notifications", token).getInt("status"))
    }

    /** Back asks to exit a parent, and Yes closes the app. */
    @Test
    fun backExits() {
        linkedParent()
        val a = dashboard()
        waitFor<PaToDoFragment>(a)
        a.onBackPressed()
        tap(ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tvYes))
        assertTrue(a.isFinishing)
    }

    /** A user who is not yet a parent goes back to the role choice. */
    @Test
    fun backBeforeLinkGoesToRoleChoice() {
        signIn(user("Ravi", "9000000002"))
        val a = dashboard()
        waitFor<ParentsSignUpFragment>(a)
        a.onBackPressed()
        waitUntil { a.isFinishing }
        assertEquals(SelectionActivity::class.java.name, nextStarted(a).component!!.className)
    }

    /** On the shown form: adds Asha (9000000001), submits, and waits for the waiting panel. */
    private fun askForAsha(v: android.view.View) {
        waitUntil { v.findViewById<android.view.View>(R.id.sv_sign_up).visibility == android.view.View.VISIBLE }
        v.findViewById<EditText>(R.id.edt_student_name).setText("Asha")
        v.findViewById<EditText>(R.id.edt_phone_no).setText("9000000001")
        tap(v.findViewById<android.view.View>(R.id.btn_add))
        waitUntil { rows(v.findViewById<RecyclerView>(R.id.rv_student_mobile)) == 1 }
        tap(v.findViewById<android.view.View>(R.id.btn_submit_parents))
        waitUntil { v.findViewById<android.view.View>(R.id.ll_waiting).visibility == android.view.View.VISIBLE }
    }

    inline fun <reified T> shownIs(a: androidx.appcompat.app.AppCompatActivity) = shown(a) is T
}
