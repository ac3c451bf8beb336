/*
 * Shows a two-page pager of exam marks and own exams, switched by two radio buttons, plus toolbar
 * buttons for the drawer, notifications and profile. Button taps and page swipes both go through
 * changeTab, which checks the matching button and moves the pager. This keeps the buttons and the
 * visible page in step.
 */
package com.dradalor.ui.student.st_exam_score

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.dradalor.R
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.cynenix.ui.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_st_exam_score.*

class StExamScoreFragment : BaseFragment(R.layout.fragment_st_exam_score) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    fun setUi() {

        setTab()

        img_menu.setSafeOnClickListener {
            // The cast throws ClassCastException unless the host activity is a
            // StDashboardActivity.
            requireActivity().hideKeyboard()
            (activity as StDashboardActivity).toggleDrawer()
        }

        img_notification_toolbar.setSafeOnClickListener {
            val context = requireActivity()
            context.startActivity(Intent(context, NotificationActivity::class.java))
        }

        img_profile.setSafeOnClickListener {
            val context = requireActivity()
            context.startActivity(Intent(context, StProfileActivity::class.java))
        }
    }

    fun setTab() {
        mRbStep1.setSafeOnClickListener {
            changeTab(EXAM_MARKS_PAGE)
        }
        mRbStep2.setSafeOnClickListener {
            changeTab(OWN_EXAM_PAGE)
        }
        // The first tab is selected before the adapter is attached, so the buttons start in the
        // marks state.
        changeTab(EXAM_MARKS_PAGE)

        // childFragmentManager and the fragment's own lifecycle make the pages children of this
        // fragment.
        view_pager.adapter = ExamPagerAdapter(childFragmentManager, lifecycle)

        view_pager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // On a swipe the pager is already at this position, so changeTab's setCurrentItem
                // only re-selects the current page while the buttons update.
                changeTab(position)
            }
        })
    }

    // Positions other than EXAM_MARKS_PAGE and OWN_EXAM_PAGE are ignored.
    fun changeTab(tabIndex: Int) {
        when (tabIndex) {
            EXAM_MARKS_PAGE -> {
                mRbStep1.isChecked = true
                mRbStep2.isChecked = false

                view_pager.setCurrentItem(EXAM_MARKS_PAGE)
            }
            OWN_EXAM_PAGE -> {
                mRbStep1.isChecked = false
                mRbStep2.isChecked = true

                view_pager.setCurrentItem(OWN_EXAM_PAGE)
            }
        }
    }


}
