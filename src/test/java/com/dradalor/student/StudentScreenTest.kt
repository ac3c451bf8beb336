package com.dradalor.student

import android.view.View
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** StudentTest plus a tap the app's debounced click listeners take (they drop a tap within a second of the last). */
abstract class StudentScreenTest : StudentTest() {

    fun tap(v: View) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        v.performClick()
        idle()
    }
}
