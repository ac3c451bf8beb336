/*
 * Wires the three toolbar icons of the tutor exam screen once its view exists. The menu icon hides
 * the keyboard and toggles the drawer of the host activity. The profile and notification icons
 * each open their own activity. The cast requires the host to be TutorDashboardActivity, or a tap
 * throws ClassCastException.
 */
package com.dradalor.ui.tutor.tutor_exam

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dradalor.R
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.cynenix.ui.base.BaseFragment

class TutorExamFragment : BaseFragment(R.layout.fragment_tutor_exam) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run from here or later, because every lookup goes through requireView(), which
        // throws before the view is created.
        setUi()
    }

    fun setUi() {

        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            hideKeyboard(requireActivity())
            (activity as TutorDashboardActivity).toggleDrawer()
        }
        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), TutorProfileActivity::class.java))
        }
        requireView().findViewById<View>(R.id.img_notification_toolbar).setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), TuNotificationActivity::class.java))
        }
    }
}
