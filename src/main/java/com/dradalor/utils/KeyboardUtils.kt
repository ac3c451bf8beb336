/*
 * Reports soft-keyboard changes by comparing, on each layout of the content view, the visible
 * window frame with the root view's height.
 */
package com.dradalor.utils

import android.app.Activity
import android.graphics.Rect

object KeyboardUtils {

    fun interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    /** Calls [listener] whenever the soft keyboard shows or hides over [activity]'s content. */
    fun addKeyboardToggleListener(activity: Activity, listener: SoftKeyboardToggleListener) {
        val root = activity.findViewById<android.view.View>(android.R.id.content)
        // Null at first, so the first layout always reports the state; after that only a change
        // from shown to hidden or back calls the listener.
        var wasVisible: Boolean? = null
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
            // The keyboard counts as open when over a quarter of the root is hidden: a 2000 px
            // root with a 1400 px visible frame counts as open.
            val isVisible = root.rootView.height - visible.height() > root.rootView.height / 4
            if (isVisible != wasVisible) {
                wasVisible = isVisible
                listener.onToggleSoftKeyboard(isVisible)
            }
        }
    }
}
