package com.dradalor.ui.student.st_dashboard

import android.app.Dialog
import android.view.View

private class AdCloseClickListener(
    private val activity: StDashboardActivity,
    private val dialog: Dialog
) : (View) -> Unit {
    /**
     * Closing records the same status as opening, but launches no link.
     */
    override fun invoke(it: View) {
        activity.id = activity.intent.getStringExtra("id").toString()
        activity.advStatus = "open"
        activity.adStatus()
        dialog.dismiss()

    }
}
