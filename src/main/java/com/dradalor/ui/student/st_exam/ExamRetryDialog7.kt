package com.dradalor.ui.student.st_exam

import android.app.Dialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.dradalor.R
import com.dradalor.utils.getStr
import com.dradalor.utils.setSafeOnClickListener

/**
 * Retry for subscribing: the loader is cleared first, then subscribeExam is called again. Missing
 * dialog views are skipped without any error.
 */
private class ExamRetryDialog7(private val message: String, private val fragment: StExamFragment) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = String.format(message)
        dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = fragment.requireActivity().getStr(R.string.retry)
        dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
            fragment.dismissLoader()
            fragment.subscribeExam()
        }
    }
}
