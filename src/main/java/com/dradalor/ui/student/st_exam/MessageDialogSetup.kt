package com.dradalor.ui.student.st_exam

import android.app.Dialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.dradalor.R
import com.dradalor.utils.getStr
import com.dradalor.utils.setSafeOnClickListener

class MessageDialogSetup(
    private val message: String,
    private val fragment: StExamFragment
) : ((Dialog) -> Unit) {
    /**
     * Shows the message and turns the submit button into a retry action; any view missing from the
     * layout is skipped silently.
     */
    override operator fun invoke(dialog: Dialog) {
        dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = String.format(message)

        // The label comes from the fragment's activity, so this must run while the fragment is
        // attached.
        dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = fragment.requireActivity().getStr(R.string.retry)
        dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener(RetryClickListener(fragment))
    }
}
