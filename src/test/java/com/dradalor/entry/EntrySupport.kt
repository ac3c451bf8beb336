package com.dradalor.entry

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.cynenix.pref.PreferencesHelper
import com.dradalor.AppTest
import com.dradalor.stub.backend.BackendStub
import com.dradalor.stub.backend.Rec
import com.dradalor.stub.backend.rec
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A user the backend stand-in already knows (as if signed up earlier), with the given role. */
internal fun knownUser(mobile: String, name: String, type: String): Rec =
    rec("id" to BackendStub.db.id(), "name" to name, "mobile" to mobile, "type" to type, "vAuthToken" to "tok$mobile",
        "notification_setting" to "1", "referral_code" to "R$mobile").also { BackendStub.db.users += it }

internal fun session(): PreferencesHelper = GlobalContext.get().get()

internal fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent).setup().get()

/** Taps a view; the clock moves on first, as the app's click listeners ignore taps within a second. */
internal fun tap(v: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    v.performClick()
}

internal fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/** The next screen the app starts (waits for replies from the stand-in and for timed starts). */
internal fun AppTest.nextScreen(): Intent {
    var next: Intent? = null
    waitUntil { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
    return next!!
}
