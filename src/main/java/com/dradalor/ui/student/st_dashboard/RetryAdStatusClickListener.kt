package com.dradalor.ui.student.st_dashboard

import android.view.View

private class RetryAdStatusClickListener(
    private val activity: StDashboardActivity
) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.dismissLoader()
        activity.adStatus()
    }
}
