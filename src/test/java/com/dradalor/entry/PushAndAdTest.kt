/*
 * Builds Firebase-style data messages, hands them straight to MyFirebaseMessagingService, and
 * checks what comes out: the notification it posts and the screen that notification's intent
 * opens, a local "chat" broadcast when the matching thread is on screen, and an ad dialog shown
 * over an open screen. The tests share static flags (WebConstant.SHOW_POPUP_PUSH,
 * AppConstants.ISCHAT_ACTVITY_OPEN, AppConstants.OPEND_THREAD), which they set before pushing and
 * which are reset after each test. The ad tests add an ad record to BackendStub.db and poll its
 * "opens" and "closes" counters to see what the dialog reported.
 */
package com.dradalor.entry

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dradalor.AppTest
import com.dradalor.R
import com.dradalor.fcm.MyFirebaseMessagingService
import com.dradalor.stub.backend.BackendStub
import com.dradalor.stub.backend.n
import com.dradalor.stub.backend.rec
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.splash.SplashActivity
import com.dradalor.ui.student.chat_details.ChatDetailsActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import com.dradalor.utils.AppConstants
import com.dradalor.utils.WebConstant
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

class PushAndAdTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * These flags are static, so they outlive a test inside one JVM; clearing them after each test
     * keeps an open-chat or popup state from changing how a later push is handled.
     */
    @After
    fun resetFlags() {
        WebConstant.SHOW_POPUP_PUSH = ""
        AppConstants.ISCHAT_ACTVITY_OPEN = false
        AppConstants.OPEND_THREAD = ""
    }

    /** Hands a data message to the service as Firebase does. */
    private fun push(vararg data: Pair<String, String>) {
        // Each push gets a newly created service whose context is the test application; Firebase
        // delivery is skipped by calling onMessageReceived directly.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(mapOf(*data)).build())
    }

    /**
     * The id "41" matches the notification_id sent by adPush, and both counters start at 0, so any
     * count the tests later see comes from reports made during that test.
     */
    private fun ad() = rec("id" to "41", "title" to "Maths tuition", "opens" to 0, "closes" to 0).also { BackendStub.db.ads += it }

    private fun adPush() = push("push_type" to "8", "title" to "Ad", "message" to "Maths tuition", "notification_id" to "41",
        "ad_image" to BackendStub.baseUrl + "uploads/ad.png", "ad_link" to "example.com/maths", "add_description" to "Evening batches")

    // Each push type posts a notification that opens its screen; type 3 carries to_do, others open the splash.
    @Test
    fun pushTypesPostNotificationsToTheirScreens() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Each entry pairs a push payload with the activity its notification should open. The type
        // 8 entry expects ParentsDashboardActivity because no session type is stored yet; the end
        // of the test stores one and sends the same payload again.
        val sent = listOf(
            arrayOf("push_type" to "1", "title" to "Group", "message" to "Hi all", "group_id" to "12") to ChatDetailsActivity::class.java,
            arrayOf("push_type" to "2", "title" to "Class", "message" to "Join request") to TuNotificationActivity::class.java,
            arrayOf("push_type" to "3", "title" to "To-do", "message" to "Task due", "to_do" to "true") to StDashboardActivity::class.java,
            arrayOf("push_type" to "5", "title" to "Parent", "message" to "Access request") to NotificationActivity::class.java,
            arrayOf("push_type" to "8", "title" to "Ad", "message" to "Maths", "ad_link" to "example.com", "notification_id" to "4") to ParentsDashboardActivity::class.java,
            arrayOf("push_type" to "9", "title" to "News", "message" to "Hello") to SplashActivity::class.java)
        sent.forEach { (data, screen) ->
            nm.cancelAll()
            push(*data)
            val posted = shadowOf(nm).allNotifications.single()
            // savedIntent is the Intent wrapped inside the notification's PendingIntent, as
            // Robolectric's shadow records it.
            val target = shadowOf(posted.contentIntent).savedIntent
            assertEquals(screen.name, target.component!!.className)
            assertEquals(data.toMap()["message"], shadowOf(posted).contentText)
            // Only the type 3 payload has to_do, and its value must arrive as the "is_show" extra;
            // only type 1 has group_id.
            data.toMap()["to_do"]?.let { assertEquals(it, target.getStringExtra("is_show")) }
            data.toMap()["group_id"]?.let { assertEquals(it, target.getStringExtra("group_id")) }
            if (screen == ChatDetailsActivity::class.java)
                // Launching the chat screen with the saved intent checks that the screen reads
                // group "12" from that same intent.
                assertEquals("12", Robolectric.buildActivity(ChatDetailsActivity::class.java, target).setup().get().groupId)
        }
        // the type that login stores picks the dashboard an ad opens
        session().type = "student"
        nm.cancelAll()
        // sent[4] is the type 8 ad payload; with "student" stored, the same push now has to open
        // the student dashboard.
        push(*sent[4].first)
        assertEquals(StDashboardActivity::class.java.name, shadowOf(shadowOf(nm).allNotifications.single().contentIntent).savedIntent.component!!.className)
    }

    // Of two chat pushes in different seconds, the older notification still opens its own group.
    @Test
    fun olderNotificationOpensItsOwnGroup() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        push("push_type" to "1", "title" to "Group", "message" to "Hi all", "group_id" to "12")
        val first = nm.activeNotifications.single().id
        // the id is the wall-clock second (Date(), not Robolectric's clock): the next push comes in the next one
        waitUntil { Date().time / 1000L % Int.MAX_VALUE != first.toLong() }
        push("push_type" to "1", "title" to "Group", "message" to "Test at 5", "group_id" to "13")
        // Two notifications remain because their ids differ; a second post with the same id would
        // replace the first.
        assertEquals(2, shadowOf(nm).allNotifications.size)
        // The first notification, looked up by its id, must still carry group "12" after the "13"
        // push, so the later push must not have changed the earlier one's intent extras.
        assertEquals("12", shadowOf(shadowOf(nm).getNotification(first).contentIntent).savedIntent.getStringExtra("group_id"))
    }

    // A chat push for the thread on screen goes to that screen as a local "chat" broadcast, with no notification.
    @Test
    fun chatPushForOpenThreadIsBroadcast() {
        // Both flags together mark thread "12" as the one on screen, matching the group_id of the
        // push below.
        AppConstants.ISCHAT_ACTVITY_OPEN = true
        AppConstants.OPEND_THREAD = "12"
        val got = mutableListOf<Intent>()
        // The receiver is registered with LocalBroadcastManager, so it only sees in-process
        // broadcasts with the "chat" action.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { got += i }
        }, IntentFilter("chat"))
        push("push_type" to "1", "title" to "Group", "message" to "Hi all", "group_id" to "12")
        // Local broadcasts can be delivered later through the main looper, so the test waits
        // instead of checking right away.
        waitUntil { got.isNotEmpty() }
        // The whole push data map travels as one serializable extra named "data".
        @Suppress("UNCHECKED_CAST")
        assertEquals("Hi all", (got[0].getSerializableExtra("data") as Map<String, String>)["message"])
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // No notification is posted for a thread that is already on screen.
        assertEquals(0, shadowOf(nm).allNotifications.size)
    }

    // An ad push while a screen is open shows the ad over it; tapping the ad opens its link and reports "open".
    @Test
    fun adPopupOpensLinkAndReportsOpen() {
        val user = knownUser("9876543210", "Asha", "student")
        session().setIsLoggedIn(); session().token = user["vAuthToken"].toString()
        val shown = ad()
        val screen = launch(LoginActivity::class.java)
        // The flag is set after the screen is launched and before the push; the test relies on the
        // "home" value to have the ad shown as a dialog over that screen.
        WebConstant.SHOW_POPUP_PUSH = "home"
        adPush()
        // The wait lasts until the latest dialog is the one with the ad layout; before that,
        // getLatestDialog can be null or a different dialog.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_ad_title) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Maths tuition", dialog.findViewById<TextView>(R.id.tv_ad_title).text.toString())
        assertEquals("Evening batches", dialog.findViewById<TextView>(R.id.tv_ad_descriptions).text.toString())
        // tap() first advances the clock by 1100 ms, so the click listener accepts the tap.
        tap(dialog.findViewById<ImageView>(R.id.img_adv))
        val link = nextScreen()
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("http://example.com/maths", link.dataString)
        waitUntil { shown.n("opens") == 1L }
        assertEquals(0L, shown.n("closes"))
        // The screen under the dialog is not finished by opening the link.
        assertTrue(!screen.isFinishing)
    }

    // Closing the ad reports "close".
    @Test
    fun closingAdReportsClose() {
        val user = knownUser("9876543210", "Asha", "student")
        session().setIsLoggedIn(); session().token = user["vAuthToken"].toString()
        val shown = ad()
        launch(LoginActivity::class.java)
        WebConstant.SHOW_POPUP_PUSH = "home"
        adPush()
        // Waits until the dialog's close icon exists before tapping it.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<ImageView>(R.id.imgClose) != null }
        tap(ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.imgClose))
        // Closing must raise only "closes"; the check after it makes sure "opens" was not counted
        // as well.
        waitUntil { shown.n("closes") == 1L }
        assertEquals(0L, shown.n("opens"))
    }
}
