/*
 * Drives the app through a first start (intro, login by phone number, confirm, dashboard) and then
 * a second start, printing each screen's visible text. Each step builds the activity the previous
 * screen asked for. It then idles the main looper so the screen's backend replies arrive, and
 * walks its views. The test backend first learns one known student.
 */
package com.dradalor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dradalor.entry.knownUser
import com.dradalor.entry.nextScreen
import com.dradalor.entry.tap
import com.dradalor.entry.type
import com.dradalor.stub.backend.BackendStub
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app as its host does (App, then the manifest's launcher) against the backend stand-in and
 * prints each screen it reaches. Not part of the normal test run:
 * `mvn -B -o test -Dtest=StartApp -Dstart=true -Dsurefire.failIfNoSpecifiedTests=false`
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        // Skipped rather than failed unless the start property is true, so the normal run passes
        // over it.
        assumeTrue(System.getProperty("start") == "true")
        knownUser("9876543210", "Asha", "student")
        println("Backend stand-in at ${BackendStub.baseUrl} (it knows 9876543210: Asha, student)")

        println("\n--- first start")
        show(launcher())
        show(follow())                                  // the app intro
        val login = show(follow())
        login.type(R.id.edt_phone_no, "9876543210")
        println("> enter 9876543210, tap Sign in")
        tap(login.findViewById(R.id.btn_sign_in))
        val otp = show(follow())
        println("> tap Confirm")
        tap(otp.findViewById(R.id.btn_confirm))
        show(follow())                                  // the stored role's dashboard

        println("\n--- second start")
        show(launcher())
        show(follow())
    }

    /** The activity the launcher starts: MAIN/LAUNCHER of the app's manifest. */
    private fun launcher(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the run unless exactly one activity answers the launcher intent.
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        return open(main.setClassName(app, info.name))
    }

    private fun follow(): Activity = open(nextScreen())

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible, so the screen is
        // showing before its views are read.
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // 25 rounds of 20 ms give about half a second for replies from other threads to reach the
        // main looper.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } // replies the screen asked for
        return activity
    }

    private fun show(activity: Activity): Activity {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            // Hidden views and all their children are left out.
            if (v.visibility != View.VISIBLE) return
            // An empty field prints its hint in brackets, or [] when it has no hint.
            if (v is EditText) texts += "[${v.text.ifEmpty { v.hint ?: "" }}]"
            else if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        // Reset after printing, so a toast is reported only with the screen it appeared on.
        ShadowToast.getTextOfLatestToast()?.let { println("   (toast: $it)") }
        ShadowToast.reset()
        println("== ${activity.javaClass.simpleName}: ${texts.joinToString(" | ")}")
        return activity
    }
}
