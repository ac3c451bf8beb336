package com.dradalor.ui.student.st_dashboard

import android.app.Dialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.dradalor.R
import com.dradalor.utils.getStr
import com.dradalor.utils.setSafeOnClickListener

private class RetryAdStatusDialogInitializer(
    private val message: String,
    private val activity: StDashboardActivity
) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        // String.format still parses message as a format string, so a percent sign in it can
        // throw.
        dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = String.format(message)
        dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = activity.getStr(R.string.retry)
        // Retry here reruns adStatus, not logout.
        dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener(RetryAdStatusClickListener(activity))
    }
}
