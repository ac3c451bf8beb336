package com.dradalor.student

import android.app.Dialog
import android.content.Intent
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.cynenix.pref.AppPreferencesHelper
import com.dradalor.R
import com.dradalor.stub.backend.BackendStub
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.selection.SelectionActivity
import com.dradalor.ui.student.buddy.BuddyFragment
import com.dradalor.ui.student.st_calendar.StCalendarFragment
import com.dradalor.ui.student.st_classroom.StClassroomFragment
import com.dradalor.ui.student.st_exam_score.StExamScoreFragment
import com.dradalor.ui.student.st_sign_up.StSignUpFragment
import com.dradalor.ui.student.st_to_do_list.ToDoFragment
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The student home, log out, the ad popup of a push, and back. */
class StHomeTest : StudentTest() {

    /**
     * Drawer rows swap the fragment inside the same activity. The header shows the name and mobile
     * the student signed in with.
     */
    @Test
    fun homeRoutesAndDrawer() {
        signInStudent()
        val home = open("true").get()
        assertTrue(home.current() is ToDoFragment)
        assertEquals("Asha Rao", home.findViewById<TextView>(R.id.tv_st_name).text.toString())
        assertEquals("9876500001", home.findViewById<TextView>(R.id.tv_st_mobile).text.toString())

        click(home.findViewById(R.id.ll_classroom))
        assertTrue(home.current() is StClassroomFragment)
        click(home.findViewById(R.id.ll_exam_score))
        assertTrue(home.current() is StExamScoreFragment)

        // Each open builds a new activity, and only its starting fragment is checked, so the home
        // from above is not reused.
        assertTrue(open("cal").get().current() is StCalendarFragment)
        assertTrue(open("chat").get().current() is BuddyFragment)
        assertTrue(open("").get().current() is StSignUpFragment)
    }

    @Test
    fun logoutFromTheDrawer() {
        signInStudent()
        val home = open("true").get()
        click(home.findViewById(R.id.ll_logout))
        // Logging out asks for confirmation first; only the Yes button of that dialog ends the
        // session, as the 401 below shows.
        click(dialogWith(R.id.tvYes).findViewById(R.id.tvYes))
        // The login screen is not started at once after Yes, so the test polls for it instead of
        // checking once.
        waitUntil { shadowOf(home).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertTrue(home.isFinishing)
        // the server forgot the token: the old session is refused
        assertEquals(401, api("student/get_to_do_list", token).get("status").asInt)
        // The token is cleared locally as well as on the server.
        assertNull(AppPreferencesHelper(RuntimeEnvironment.getApplication()).getToken())
    }

    @Test
    fun logoutWhileStillInSignUpOnlyClearsLocally() {
        signInStudent(registered = false)
        val home = open(null).get() // sign-up screen: isLogout is "true"
        assertEquals("true", StSignUpFragment.isLogout)
        click(home.findViewById(R.id.ll_logout))
        click(dialogWith(R.id.tvYes).findViewById(R.id.tvYes))
        // Right after Yes nothing has been started yet, because the move to the login screen is
        // delayed.
        assertNull(shadowOf(home).peekNextStartedActivity())
        // Advancing the main looper by three seconds runs the delayed start, and by then the flag
        // reads "false".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertEquals("false", StSignUpFragment.isLogout)
        // no logout request: the token is still valid on the server
        assertEquals(200, api("student/get_to_do_list", token).get("status").asInt)
    }

    @Test
    fun adPopupFromAPush() {
        // The ad must exist on the server before the push extras can refer to its id.
        val adId = postAd("Maths camp")
        signInStudent()
        // The extras copy a push payload. The same lambda is applied to both intents below, so the
        // popup shows the same ad twice. The link has no scheme; the click below adds one.
        val extras: Intent.() -> Unit = {
            putExtra("ad_show", "true"); putExtra("id", adId); putExtra("title", "Maths camp")
            putExtra("desc", "Two weeks of olympiad practice"); putExtra("link", "example.org/camp"); putExtra("image", BackendStub.baseUrl + "uploads/none.png")
        }
        val home = open("true", extras).get()
        val ad: Dialog = dialogWith(R.id.tv_ad_title)
        assertEquals("Maths camp", ad.findViewById<TextView>(R.id.tv_ad_title).text.toString())
        assertEquals("Two weeks of olympiad practice", ad.findViewById<TextView>(R.id.tv_ad_descriptions).text.toString())
        // Tapping the image opens the link and also reports an open to the server, which is
        // recorded later, hence the poll.
        click(ad.findViewById(R.id.img_adv))
        // the link opens in a browser, with the scheme added
        assertEquals("http://example.org/camp", shadowOf(home).nextStartedActivity.dataString)
        waitUntil { adOpens(adId) == 1 }
        // shown again and closed: a close is reported
        open("true", extras)
        click(dialogWith(R.id.imgClose).findViewById(R.id.imgClose))
        waitUntil { adOpens(adId, "closes") == 1 }
        // The close did not add to the open counter, which stays at the 1 from the image tap.
        assertEquals(1, adOpens(adId))
    }

    @Test
    fun backGoesHomeThenAsksToExit() {
        signInStudent()
        val home = open("cal").get()
        // idle() after each back press lets the fragment swap or the dialog appear before the
        // check.
        home.onBackPressed(); idle()
        // From a screen other than to-do, back returns to the to-do screen instead of leaving.
        assertTrue(home.current() is ToDoFragment)
        home.onBackPressed(); idle()
        // On the to-do screen, a second back shows the exit confirmation instead.
        val exit = dialogWith(R.id.tvYes)
        assertTrue(exit.isShowing)
        click(exit.findViewById(R.id.tvYes))
        assertTrue(home.isFinishing)
    }

    @Test
    fun backBeforeSignUpReturnsToSelection() {
        signInStudent(registered = false) // signed up, sign-up not completed
        val home = open(null).get()
        // While sign-up is not completed, back leaves the dashboard for the role selection screen.
        home.onBackPressed(); idle()
        assertEquals(SelectionActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    /** A tutor buys an ad plan (payments verified for this test) and posts an ad; gives its id. */
    private fun postAd(title: String): String {
        // Sets a flag on the shared BackendStub so that verify_order below accepts the made-up
        // payment id "pay_1".
        BackendStub.paymentsVerify = true
        val tutor = newUser("Ravi Tutor", "9876500100", "tutor")["vAuthToken"].asString
        // The order id is read from data.id of the create_order reply and passed to verify_order.
        val order = api("user/create_order", tutor, "amount" to "500", "type" to "ads", "plan_id" to "")
            .getAsJsonObject("data")["id"].asString
        api("user/verify_order", tutor, "order_id" to order, "payment_id" to "pay_1")
        // The ad is sent as a multipart form on a separate OkHttpClient, with the tutor's token as
        // Bearer in a Vauthtoken header. The response is closed unchecked, so a failed post only
        // shows up at the list read below.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("title", title)
            .addFormDataPart("link", "example.org/camp").addFormDataPart("description", "camp").build()
        OkHttpClient().newCall(Request.Builder().url(BackendStub.baseUrl + "ws/v1/tutor/add_advertisement")
            .header("Vauthtoken", "Bearer $tutor").post(body).build()).execute().close()
        // The list is read with the tutor's token. With one ad posted, entry 0 is the new one.
        val ads = api("student/get_advertisement_list", tutor).getAsJsonArray("data")
        assertNotNull(ads)
        return ads[0].asJsonObject["id"].asString
    }

    /**
     * Finds the ad by id in the list read with the test's token and returns the counter named by
     * count, "opens" or "closes". first throws NoSuchElementException if no ad has that id.
     */
    private fun adOpens(id: String, count: String = "opens"): Int =
        api("student/get_advertisement_list", token).getAsJsonArray("data")
            .map { it.asJsonObject }.first { it["id"].asString == id }[count].asInt
}
