package com.dradalor.student

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.cynenix.pref.AppPreferencesHelper
import com.dradalor.data.models.LoginResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Screens of the student's account (parents' access, settings, profile, coins, sign-up). */
abstract class StAccountTest : StudentTest() {

    /**
     * A student (registered unless [registered] is false) whose token and user are stored as the
     * app's login stores them: the reply read with the network's Moshi, kept with the plain one.
     */
    fun signIn(name: String = "Asha Rao", mobile: String = "9876500001", registered: Boolean = true, vararg fields: Pair<String, String>) {
        var data = api("user/signup", null, "name" to name, "mobile" to mobile).getAsJsonObject("data")
        if (registered) data = api("user/register_user", null, "user_id" to data["id"].asString, "type" to "student",
            "standard" to "Class 10", *fields).getAsJsonObject("data")
        token = data["vAuthToken"].asString
        userId = data["id"].asString
        val user = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(LoginResponse.Data::class.java).fromJson(data.toString())
        val prefs = AppPreferencesHelper(RuntimeEnvironment.getApplication())
        prefs.setToken(token)
        prefs.setUser(Moshi.Builder().build().adapter(LoginResponse.Data::class.java).toJson(user))
    }

    fun prefsUser(): LoginResponse.Data? = AppPreferencesHelper(RuntimeEnvironment.getApplication()).getUser()

    /** A parent linked to the signed-in student, with the access flags the stand-in gives a new link. */
    fun linkedParent(name: String, mobile: String, access: String = ""): String {
        val id = newUser(name, mobile, "parent")["id"].asString
        val flags = listOf("to_do_list", "celender", "coin", "classroom").map { it to access }.toTypedArray()
        check(api("student/add_parent", token, "parent_id" to id, *flags).get("status").asInt == 200)
        return id
    }

    /** A user's tap: a second after the last one (the app's buttons ignore quicker repeats). */
    fun press(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        v.performClick()
        idle()
    }

    /** Starts the screen [intent] names, as the system would after startActivity. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T {
        val cls = Class.forName(intent.component!!.className) as Class<T>
        val a = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return a
    }

    /** The next screen [from] started. */
    fun <T : Activity> follow(from: Activity): T = launch(shadowOf(from).nextStartedActivity)
}
