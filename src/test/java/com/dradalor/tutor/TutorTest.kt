package com.dradalor.tutor

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cynenix.pref.AppPreferencesHelper
import com.dradalor.AppTest
import com.dradalor.R
import com.dradalor.data.models.LoginResponse
import com.dradalor.stub.backend.BackendStub
import com.dradalor.ui.tutor.exam_result.ExamResultFragment
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_sign_up.TutorSignUpFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * A tutor whose session is kept in the app's preferences (as login stores it), made through the
 * backend stand-in, and the tutor's screens opened the way the app opens them.
 */
abstract class TutorTest : AppTest() {

    private val http = OkHttpClient()
    lateinit var token: String
    lateinit var userId: String
    val ctx: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun clearScreenState() {
        // companion state of the app's screens outlives one test in the same sandbox
        TutorSignUpFragment.isLogout = ""
        listOf(ExamResultFragment.student_name, ExamResultFragment.marks, ExamResultFragment.grade, ExamResultFragment.remarks,
            ExamResultFragment.notes, ExamResultFragment.idList, ExamResultFragment.studentIdList, ExamResultFragment.statusList,
            ExamResultFragment.staticList).forEach { it.clear() }
        // FileProvider keeps the storage root of the first test that used it
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** POSTs a form to the stand-in as the given token; gives the reply's JSON. */
    fun api(path: String, auth: String?, vararg fields: Pair<String, String>): JsonObject {
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val req = Request.Builder().url(BackendStub.baseUrl + "ws/v1/" + path).post(body)
        if (auth != null) req.header("Vauthtoken", "Bearer $auth")
        http.newCall(req.build()).execute().use { return Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
    }

    /** Signs a user up (no role yet); gives its data. */
    fun signUp(name: String, mobile: String): JsonObject =
        api("user/signup", null, "name" to name, "mobile" to mobile).getAsJsonObject("data")

    /** A registered student; gives its data (id, vAuthToken, ...). */
    fun student(name: String, mobile: String): JsonObject =
        api("user/register_user", null, "user_id" to signUp(name, mobile)["id"].asString, "type" to "student", "name" to name,
            "standard" to "Class 10").getAsJsonObject("data")

    /** Keeps [data] as the signed-in user, as the app's login does. */
    fun keepSession(data: JsonObject) {
        token = data["vAuthToken"].asString
        userId = data["id"].asString
        // read as the app's network layer reads replies, kept as its ViewModels keep the user
        val user = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(LoginResponse.Data::class.java).fromJson(data.toString())
        val prefs = AppPreferencesHelper(ctx)
        prefs.setToken(token)
        prefs.setUser(Moshi.Builder().build().adapter(LoginResponse.Data::class.java).toJson(user))
    }

    /** A registered tutor, signed in. */
    fun signInTutor(name: String = "Ravi Kumar", mobile: String = "9800000001") {
        val id = signUp(name, mobile)["id"].asString
        keepSession(api("user/register_user", null, "user_id" to id, "type" to "tutor", "name" to name, "mobile" to mobile,
            "institution_name" to "Bright Academy", "institution_description" to "Maths and science coaching",
            "expertise" to "Mathematics").getAsJsonObject("data"))
    }

    /** A classroom of the signed-in tutor with [members] in it; gives its id. */
    fun classroom(name: String, subject: String, vararg members: String, link: String = "https://meet.example/$name"): String {
        val fields = mutableListOf("class_name" to name, "subject" to subject, "link" to link, "description" to "$name lessons", "token" to "")
        members.forEach { fields += "users[]" to it }
        return api("tutor/add_classroom", token, *fields.toTypedArray()).getAsJsonObject("data")["id"].asString
    }

    fun classes() = BackendStub.db.classes.filter { it["tutor_id"] == userId }

    fun me() = BackendStub.db.users.first { it["id"] == userId }

    fun dashboard(isShow: String? = "true"): TutorDashboardActivity {
        val intent = if (isShow == null) Intent(ctx, TutorDashboardActivity::class.java)
        else TutorDashboardActivity.getStartIntent(ctx, isShow)
        return launch(intent)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T {
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps a view; the clock moves on first, as the app's click listeners ignore taps within a second. */
    fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        v.performClick()
        idle()
    }

    fun FragmentActivity.current(): Fragment? = supportFragmentManager.findFragmentById(R.id.frmContainer)

    fun FragmentActivity.view(id: Int): View = current()!!.requireView().findViewById(id)

    fun View.type(text: String) {
        (this as TextView).text = text
        idle()
    }

    fun text(v: View) = (v as TextView).text.toString()

    /** The item view of row [i] of a list on screen (lays the list out first). */
    fun row(rv: View, i: Int): View {
        rv as RecyclerView
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight.coerceAtLeast(3000))
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun count(rv: View): Int = (rv as RecyclerView).adapter?.itemCount ?: 0

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The next screen the app starts (waits for replies from the stand-in). */
    fun nextScreen(): Intent {
        var next: Intent? = null
        waitUntil { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
        return next!!
    }
}
