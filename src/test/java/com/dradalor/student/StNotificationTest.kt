/*
 * Checks the student's notification screen. parentAsks creates parents on the stub server, each of
 * which leaves a pending request for the signed-in student. notifications() opens the screen the
 * way the app does: it taps the bell on the exam screen and builds the activity from the captured
 * intent. Tests then accept, reject or delete rows through confirmation dialogs and check both the
 * reloaded list and the server's notification and parent lists. Rows come newest first, so the
 * parent who asked last is row 0.
 */
package com.dradalor.student

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.ui.student.add_parents.AddParentsActivity
import com.dradalor.ui.student.notification.NotificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The student's notifications; a parent's request accepted or rejected; deleting one or all. */
class StNotificationTest : StudentScreenTest() {

    /** A parent who signs up for this student: the student gets a pending request. */
    private fun parentAsks(name: String, mobile: String): String {
        // Signs the parent up first to get an id, then registers it as a parent with student_id
        // set to the signed-in student's userId, which creates the request.
        val id = api("user/signup", null, "name" to name, "mobile" to mobile).getAsJsonObject("data")["id"].asString
        api("user/register_user", null, "user_id" to id, "type" to "parent", "name" to name, "student_id" to userId)
        return id
    }

    /** The notifications, opened from the toolbar bell of the exam screen. */
    private fun notifications(): NotificationActivity {
        val home = open("exam").get()
        tap(home.view(R.id.img_notification_toolbar))
        // Robolectric only records the started intent, so it is taken from the shadow and built
        // with setup() below.
        val start = shadowOf(home).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, start.component!!.className)
        val screen = Robolectric.buildActivity(NotificationActivity::class.java, start).setup().get()
        // Waits for at least one row, so this needs a notification to exist before it is called.
        waitUntil { count(screen.findViewById(R.id.rv_notificatiom)) > 0 }
        return screen
    }

    private fun NotificationActivity.list() = findViewById<RecyclerView>(R.id.rv_notificatiom)

    @Test
    fun acceptAParentsRequestThenSetAccess() {
        signInStudent()
        val father = parentAsks("Mohan Rao", "9876500201")
        parentAsks("Lata Rao", "9876500202")
        val screen = notifications()
        assertEquals(2, count(screen.list()))
        // Lata asked second yet is row 0, because the list shows the newest first.
        val lata = row(screen.list(), 0)
        assertEquals("Lata Rao", lata.findViewById<TextView>(R.id.tv_user_name).text.toString())
        assertTrue(lata.findViewById<View>(R.id.btn_accept).isShown)
        tap(row(screen.list(), 1).findViewById(R.id.btn_accept)) // Mohan
        // Accepting asks for confirmation, and the dialog text is the accept_desc string.
        val confirm = latestDialog()
        assertEquals(screen.getString(R.string.accept_desc), confirm.findViewById<TextView>(R.id.message).text.toString())
        tap(confirm.findViewById(R.id.tvYes))
        // The access screen opens only after the accept goes through, so the test waits until the
        // start is recorded.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(AddParentsActivity::class.java.name, next.component!!.className)
        // the parent just accepted has no access chosen yet: its boxes can be ticked
        val add = Robolectric.buildActivity(AddParentsActivity::class.java, next).setup().get()
        // Only the accepted parent is listed; Lata, still pending, is not.
        waitUntil { count(add.findViewById(R.id.rv_tutor)) == 1 }
        assertTrue(row(add.findViewById(R.id.rv_tutor), 0).findViewById<View>(R.id.chk_to_do_list_yes).isEnabled)
        // On the server only Mohan is linked: accepting one request leaves the other one pending.
        val parents = api("user/get_all_parents", token).getAsJsonArray("data")
        assertEquals(1, parents.size())
        assertEquals(father, parents[0].asJsonObject["id"].asString)
    }

    @Test
    fun rejectARequest() {
        signInStudent()
        parentAsks("Mohan Rao", "9876500201")
        val screen = notifications()
        tap(row(screen.list(), 0).findViewById(R.id.tv_reject))
        val confirm = latestDialog()
        assertEquals(screen.getString(R.string.reject_desc), confirm.findViewById<TextView>(R.id.message).text.toString())
        tap(confirm.findViewById(R.id.tvYes))
        // Polls the server until the first notification's request_status reads "2" after the
        // rejection.
        waitUntil { api("student/get_notifications", token).getAsJsonArray("data")[0].asJsonObject["request_status"].asString == "2" }
        // the list is reloaded without the buttons, and no access screen opens
        waitUntil { !row(screen.list(), 0).findViewById<View>(R.id.btn_accept).isShown }
        // Unlike accepting, rejecting starts no screen.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        // Rejecting links no parent.
        assertEquals(0, api("user/get_all_parents", token).getAsJsonArray("data").size())
    }

    @Test
    fun deleteOneThenAll() {
        signInStudent()
        parentAsks("Mohan Rao", "9876500201")
        parentAsks("Lata Rao", "9876500202")
        parentAsks("Gita Rao", "9876500203")
        val screen = notifications()
        assertEquals(3, count(screen.list()))
        // Row 0 is Gita, who asked last, so deleting it leaves Lata on top.
        tap(row(screen.list(), 0).findViewById(R.id.btn_delete))
        tap(latestDialog().findViewById(R.id.tvYes))
        waitUntil { count(screen.list()) == 2 }
        assertEquals("Lata Rao", row(screen.list(), 0).findViewById<TextView>(R.id.tv_user_name).text.toString())
        // Delete all also asks for confirmation before it runs.
        tap(screen.findViewById(R.id.tv_delete_all))
        tap(latestDialog().findViewById(R.id.tvYes))
        // Once the list is empty, the no-data view shows and the delete-all button is hidden.
        waitUntil { screen.findViewById<View>(R.id.ll_no_data_notification).isShown }
        assertFalse(screen.findViewById<View>(R.id.tv_delete_all).isShown)
        assertEquals(0, api("student/get_notifications", token).getAsJsonArray("data").size())
    }
}
