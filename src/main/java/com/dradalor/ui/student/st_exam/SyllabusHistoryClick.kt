package com.dradalor.ui.student.st_exam

import android.view.View

/**
 * Ignores the clicked view. It clears the loader, then requests syllabus history.
 */
private class SyllabusHistoryClick(private val fragment: StExamFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.dismissLoader()
        fragment.getSyllabusHistory()
    }
}
