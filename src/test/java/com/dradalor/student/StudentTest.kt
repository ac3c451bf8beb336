package com.dradalor.student

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import com.cynenix.pref.AppPreferencesHelper
import com.dradalor.AppTest
import com.dradalor.R
import com.dradalor.data.models.LoginResponse
import com.dradalor.stub.backend.BackendStub
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.squareup.moshi.Moshi
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A signed-up student (made through the backend stand-in, as sign-up would) whose session is kept
 * in the app's preferences, and the student home opened the way the app opens it.
 */
abstract class StudentTest : AppTest() {

    private val http = OkHttpClient()
    lateinit var token: String
    lateinit var userId: String

    /** POSTs a form to the stand-in as the given token; gives the reply's JSON. */
    fun api(path: String, auth: String?, vararg fields: Pair<String, String>): JsonObject {
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val req = Request.Builder().url(BackendStub.baseUrl + "ws/v1/" + path).post(body)
        if (auth != null) req.header("Vauthtoken", "Bearer $auth")
        http.newCall(req.build()).execute().use { return Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
    }

    /** Signs up and registers a user of [type]; gives its data (id, vAuthToken, ...). */
    fun newUser(name: String, mobile: String, type: String): JsonObject {
        val id = api("user/signup", null, "name" to name, "mobile" to mobile).getAsJsonObject("data")["id"].asString
        return api("user/register_user", null, "user_id" to id, "type" to type, "name" to name, "standard" to "Class 10")
            .getAsJsonObject("data")
    }

    /** A student whose token and user are stored as the app's login stores them. */
    fun signInStudent(name: String = "Asha Rao", mobile: String = "9876500001", registered: Boolean = true) {
        val data = if (registered) newUser(name, mobile, "student")
        else api("user/signup", null, "name" to name, "mobile" to mobile).getAsJsonObject("data")
        token = data["vAuthToken"].asString
        userId = data["id"].asString
        val user = Moshi.Builder().build().adapter(LoginResponse.Data::class.java).fromJson(data.toString())
        val prefs = AppPreferencesHelper(RuntimeEnvironment.getApplication())
        prefs.setToken(token)
        prefs.setUser(Moshi.Builder().build().adapter(LoginResponse.Data::class.java).toJson(user))
    }

    fun open(isShow: String?, extras: Intent.() -> Unit = {}): ActivityController<StDashboardActivity> {
        val ctx = RuntimeEnvironment.getApplication()
        val intent = if (isShow == null) Intent(ctx, StDashboardActivity::class.java)
        else StDashboardActivity.getStartIntent(ctx, isShow)
        intent.extras()
        val c = Robolectric.buildActivity(StDashboardActivity::class.java, intent).setup()
        idle()
        return c
    }

    fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    fun StDashboardActivity.current(): Fragment? = supportFragmentManager.findFragmentById(R.id.frmContainer)

    fun StDashboardActivity.view(id: Int): View = current()!!.requireView().findViewById(id)

    fun StDashboardActivity.type(id: Int, text: String) {
        (view(id) as TextView).text = text
    }

    /** Taps [v] a little over a second after the last tap (the app's safe click listener drops quicker taps). */
    fun click(v: View) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        v.performClick()
        idle()
    }

    /** The item view of row [i] of a list on screen (lays the list out first). */
    fun row(rv: androidx.recyclerview.widget.RecyclerView, i: Int): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight.coerceAtLeast(2000))
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun count(rv: View): Int = (rv as androidx.recyclerview.widget.RecyclerView).adapter?.itemCount ?: 0

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The last dialog shown that holds a view [id] (loaders are dialogs too). */
    fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    inline fun <reified D : Dialog> dialogOf(): D = ShadowDialog.getShownDialogs().filterIsInstance<D>().last { it.isShowing }

    /** Waits until the loader of the request is gone and the reply is shown. */
    fun StDashboardActivity.settle() = waitUntil { !progressDialog.isShowing }
}
