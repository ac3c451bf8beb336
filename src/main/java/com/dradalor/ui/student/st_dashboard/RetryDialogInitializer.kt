package com.dradalor.ui.student.st_dashboard

import android.app.Dialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.dradalor.R
import com.dradalor.utils.getStr
import com.dradalor.utils.setSafeOnClickListener

private class RetryDialogInitializer(
    private val message: String,
    private val activity: StDashboardActivity
) : (Dialog) -> Unit {
    /**
     * Fills the shared message layout; every lookup is null-safe, so a layout lacking these views
     * is skipped silently.
     */
    override fun invoke(dialog: Dialog) {
        dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = String.format(message)
        dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = activity.getStr(R.string.retry)
        dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener(RetryClickListener(activity))
    }
}
