package com.dradalor.ui.student.st_dashboard

import android.view.View

private class RetryClickListener(
    private val activity: StDashboardActivity
) : (View) -> Unit {
    override fun invoke(it: View) {
        // Hides the loader before logout is tried again.
        activity.dismissLoader()
        activity.logout()
    }
}
