/*
 * Supplies the two fragments of the exam score pager, mapping each page position to a factory that
 * builds that page's fragment.
 */
package com.dradalor.ui.student.st_exam_score

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dradalor.ui.student.own_exam.OwnExamFragment
import com.dradalor.ui.student.st_exam_marks.StExamMarksFragment

class ExamPagerAdapter(
    fragment: FragmentManager, lifecycle: Lifecycle,
) : FragmentStateAdapter(fragment, lifecycle) {
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
        EXAM_MARKS_PAGE to { StExamMarksFragment() },
        OWN_EXAM_PAGE to { OwnExamFragment() }
    )

    override fun getItemCount(): Int {
        return tabFragmentsCreators.size
    }

    override fun createFragment(position: Int): Fragment {
        // A new fragment is built on each call, and a position with no entry throws
        // IndexOutOfBoundsException.
        return tabFragmentsCreators[position]?.invoke() ?: throw IndexOutOfBoundsException()
    }
}
