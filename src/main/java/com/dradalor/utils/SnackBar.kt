package com.dradalor.utils

import android.app.Activity
import com.google.android.material.snackbar.Snackbar

object SnackBar {
    /** Shows [message] at the foot of the screen, long when [isLong], with an optional action. */
    fun show(
        activity: Activity,
        isLong: Boolean,
        message: String,
        showAction: Boolean,
        actionText: String,
        onAction: () -> Unit
    ) {
        val bar = Snackbar.make(
            activity.findViewById(android.R.id.content), message,
            if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT
        )
        if (showAction) bar.setAction(actionText) { onAction() }
        bar.show()
    }
}
