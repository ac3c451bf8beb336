package com.dradalor.parents

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.cynenix.pref.PreferencesHelper
import com.dradalor.AppTest
import com.dradalor.R
import com.dradalor.data.models.LoginResponse
import com.squareup.moshi.Moshi
import com.dradalor.stub.backend.BackendStub
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Parent jobs: the other people (student, tutor) act through the backend stand-in's HTTP API,
 * the parent through the app's own screens.
 */
abstract class ParentTest : AppTest() {
    private val http = OkHttpClient()

    /** A POST to the backend stand-in as [token]'s user; returns the reply's "data". */
    fun api(path: String, token: String?, vararg params: Pair<String, String>): Any? {
        val body = call(path, token, *params)
        check(body.getInt("status") == 200) { "$path: ${body.optString("message")}" }
        return body.opt("data")
    }

    /** The whole reply envelope of a POST to the backend stand-in. */
    fun call(path: String, token: String?, vararg params: Pair<String, String>): JSONObject {
        val form = FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        val req = Request.Builder().url(BackendStub.baseUrl + "ws/v1/" + path).post(form)
            .apply { if (token != null) header("Vauthtoken", "Bearer $token") }.build()
        return JSONObject(http.newCall(req).execute().body!!.string())
    }

    fun user(name: String, mobile: String, type: String = "", referral: String = ""): JSONObject {
        val u = api("user/signup", null, "name" to name, "mobile" to mobile, "referral_code" to referral) as JSONObject
        if (type.isEmpty()) return u
        return api("user/register_user", null, "user_id" to u.getString("id"), "type" to type) as JSONObject
    }

    fun prefs(): PreferencesHelper = GlobalContext.get().get()

    fun tok(u: JSONObject): String = u.getString("vAuthToken")

    /** The parent asks to follow [student] and the student answers (accept or reject). */
    fun link(parent: JSONObject, student: JSONObject, accept: Boolean = true) {
        api("user/register_user", null, "user_id" to parent.getString("id"), "type" to "parent", "student_id" to student.getString("id"))
        val notifs = api("student/get_notifications", tok(student)) as org.json.JSONArray
        val n = (0 until notifs.length()).map { notifs.getJSONObject(it) }.first { it.getString("push_type") == "5" && it.getString("request_status") == "0" }
        api("student/accept_or_reject_parent_request", tok(student), "notification_id" to n.getString("id"), "status" to if (accept) "1" else "2")
        if (accept) api("student/add_parent", tok(student), "parent_id" to parent.getString("id"),
            "to_do_list" to "yes", "celender" to "yes", "coin" to "yes", "classroom" to "yes")
    }

    /** Signs [u] in on the device the way the login screen stores a session. */
    fun signIn(u: JSONObject) {
        val prefs = prefs()
        val fresh = api("user/login", null, "mobile" to u.getString("mobile")) as JSONObject
        // stored as the login screen stores it: read as Retrofit reads it, written with a bare Moshi
        val data = GlobalContext.get().get<Moshi>().adapter(LoginResponse.Data::class.java).fromJson(fresh.toString())
        prefs.setUser(Moshi.Builder().build().adapter(LoginResponse.Data::class.java).toJson(data))
        prefs.setNotification(fresh.getString("notification_setting"))
        prefs.setToken(fresh.getString("vAuthToken"))
        prefs.setType(fresh.getString("type"))
        prefs.setUserId(fresh.getString("id"))
        prefs.setIsLoggedIn()
    }

    /** A linked, accepted parent signed in. Returns (parent, student). */
    fun linkedParent(): Pair<JSONObject, JSONObject> {
        val student = user("Asha", "9000000001", "student")
        val parent = user("Ravi", "9000000002")
        link(parent, student)
        signIn(parent)
        return parent to student
    }

    fun dashboard(): ParentsDashboardActivity =
        Robolectric.buildActivity(
            ParentsDashboardActivity::class.java,
            ParentsDashboardActivity.getStartIntent(RuntimeEnvironment.getApplication(), "true")
        ).setup().get()

    fun shown(a: AppCompatActivity): Fragment? = a.supportFragmentManager.findFragmentById(R.id.frmContainer)

    /** Waits until the container shows a [T] whose view exists. */
    inline fun <reified T : Fragment> waitFor(a: AppCompatActivity): T {
        waitUntil { (shown(a) as? T)?.view != null }
        return shown(a) as T
    }

    fun <V : View> Activity.v(id: Int): V = findViewById(id)

    fun rows(rv: RecyclerView): Int = rv.adapter?.itemCount ?: 0

    /** Lays out the list so its rows exist, then clicks the view [id] of row [pos]. */
    fun clickRow(rv: RecyclerView, pos: Int, id: Int) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 1920)
        tap(rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(id))
    }

    /** A user's tap: a second passes first (the app's safe clicks ignore taps within a second). */
    fun tap(view: View) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        view.performClick()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun nextStarted(a: Activity) = shadowOf(a).nextStartedActivity
}
