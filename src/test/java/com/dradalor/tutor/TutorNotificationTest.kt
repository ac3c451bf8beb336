/*
 * Covers the tutor's notifications. Students' requests to join a classroom are accepted or
 * rejected from TuNotificationActivity, and each answer is checked in BackendStub's members and
 * notifs tables. The notification switch on the settings screen is also turned off, and the saved
 * setting is checked.
 */
package com.dradalor.tutor

import android.widget.Switch
import com.dradalor.R
import com.dradalor.stub.backend.BackendStub
import com.dradalor.ui.student.tutor_setting.TuSettingFragment
import com.dradalor.ui.tutor.institution.InstitutionFragment
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Notifications and class-join requests, notifications on/off. */
class TutorNotificationTest : TutorTest() {

    @Test
    fun acceptOneJoinRequestAndRejectAnother() {
        val asha = student("Asha Rao", "9811111111")
        val bina = student("Bina Das", "9822222222")
        signInTutor()
        val classId = classroom("Algebra I", "Mathematics")
        val classToken = classes().single()["token"].toString()
        // Each student joins with "#" before the classroom token, which gives the tutor one join
        // request each.
        for (s in listOf(asha, bina)) api("student/enter_in_classroom", s["vAuthToken"].asString, "token" to "#$classToken")
        val home = dashboard("true")
        waitUntil { home.current() is InstitutionFragment }
        tap(home.findViewById(R.id.ll_notification))
        // The notification screen opens as a newly started activity, so it is launched by hand
        // from that intent.
        val screen = launch<TuNotificationActivity>(nextScreen())
        val list = screen.findViewById<android.view.View>(R.id.rv_notificatiom)
        waitUntil { count(list) == 2 }
        // newest first: Bina's request, then Asha's
        assertEquals("Bina Das", text(row(list, 0).findViewById(R.id.tv_user_name)))

        // Accepts Asha's request (row 1), then confirms it in the dialog.
        tap(row(list, 1).findViewById(R.id.btn_accept))
        tap(dialog().findViewById(R.id.tvYes))
        waitUntil { BackendStub.db.members.isNotEmpty() }
        // Waits until the list shows Asha's accept button hidden, so rows are current before
        // Bina's row is rejected.
        waitUntil { count(list) == 2 && row(list, 1).findViewById<android.view.View>(R.id.btn_accept).visibility != android.view.View.VISIBLE }
        tap(row(list, 0).findViewById(R.id.tv_reject))
        tap(dialog().findViewById(R.id.tvYes))

        // Maps the sender name to request_status for the notifications addressed to this tutor.
        val answers = { BackendStub.db.notifs.filter { it["user_id"] == userId }.associate { it["name"] to it["request_status"] } }
        waitUntil { answers()["Bina Das"] == "2" }
        assertEquals(listOf(asha["id"].asString), BackendStub.db.members.filter { it["class_id"] == classId }.map { it["student_id"] })
        // The accepted request is stored as "1" and the rejected one as "2", and only Asha became
        // a member.
        assertEquals(mapOf("Asha Rao" to "1", "Bina Das" to "2"), answers())
    }

    @Test
    fun turnNotificationsOff() {
        signInTutor()
        val home = dashboard("true")
        waitUntil { home.current() is InstitutionFragment }
        tap(home.findViewById(R.id.ll_setting_tutor))
        assertTrue(home.current() is TuSettingFragment)
        val switch = home.view(R.id.switch_notification) as Switch
        // The switch starts checked, so a tap turns notifications off, saved as "0".
        waitUntil { switch.isChecked }

        switch.isPressed = true                         // a press by the user, not a programmatic change
        tap(switch)

        waitUntil { me()["notification_setting"] == "0" }
        waitUntil { toast() == "Notification setting updated" }
    }
}
