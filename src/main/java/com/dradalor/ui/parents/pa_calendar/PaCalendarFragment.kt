/*
 * Shows one month of events for the parent, reusing the student calendar's CalendarViewModel and
 * the shared loadMonth and showEvents helpers. setUi wires the toolbar and the two month arrows,
 * registers the response observer and requests the current month. Each arrow moves the kept
 * Calendar by one month and requests again. The observer turns each Resource status into the
 * loader, the event list, a toast, a logout to LoginActivity or a retry dialog. The events last
 * shown are kept so that a tapped row can be mapped back to its event id.
 */
package com.dradalor.ui.parents.pa_calendar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.TimeTableResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.pa_event.PaEventActivity
import com.dradalor.ui.parents.pa_notification.PaNotificationFragment
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.parents.parents_profile.ParentsProfileActivity
import com.dradalor.ui.sign_up.OnStdClick
import com.dradalor.ui.student.st_calendar.loadMonth
import com.dradalor.ui.student.st_calendar.showEvents
import com.dradalor.ui.student.st_calendar.ViewModel.CalendarViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.cynenix.ui.base.BaseFragment
import org.koin.android.viewmodel.ext.android.viewModel
import java.util.Calendar

/**
 * The student's calendar as the parent sees it: the events of one month, read only. A tap on an
 * event opens PaEventActivity. Hosted by ParentsDashboardActivity (the menu icon toggles its drawer).
 */
class PaCalendarFragment : BaseFragment(R.layout.fragment_pa_calendar), OnStdClick {

    private val calendarViewModel: CalendarViewModel by viewModel()
    /**
     * One instance lives for the fragment's life and the arrows shift it in place. Calendar.add
     * carries the year, so January minus one month is December of the year before.
     */
    private val month: Calendar = Calendar.getInstance()
    /**
     * Two-digit month from the last loadMonth call, sent to PaEventActivity together with a tapped
     * event.
     */
    var calMonth = ""
    /**
     * Must match the rows showEvents drew, because onStdClick looks events up by row position.
     */
    private var events = ArrayList<TimeTableResponse.Data>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    override fun onResume() {
        super.onResume()
        calendarViewModel.getUserFromPref()
        // onResume runs on every return, so the previous observer is removed first to keep just
        // one.
        calendarViewModel.user.removeObservers(viewLifecycleOwner)
        calendarViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this).load(it?.profileImage)
                .into(requireView().findViewById<ImageView>(R.id.img_profile))
        }
    }

    fun setUi() {
        // Created before the first request, because the LOADING branch shows it.
        progressDialog = MyCustomProgressDialog(requireActivity())
        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            requireActivity().hideKeyboard()
            (activity as ParentsDashboardActivity).toggleDrawer()
        }
        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), ParentsProfileActivity::class.java))
        }
        requireView().findViewById<View>(R.id.img_notification_toolbar).setSafeOnClickListener {
            replaceFragment(PaNotificationFragment())
        }
        requireView().findViewById<View>(R.id.img_prev_month).setSafeOnClickListener {
            month.add(Calendar.MONTH, -1)
            getCalendarData()
        }
        requireView().findViewById<View>(R.id.img_next_month).setSafeOnClickListener {
            month.add(Calendar.MONTH, 1)
            getCalendarData()
        }
        setUpObserver()
        getCalendarData()
    }

    private fun replaceFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.frmContainer, fragment)
            .commit()
    }

    fun getCalendarData() {
        calMonth = loadMonth(month, calendarViewModel)
    }

    private fun setData(list: List<TimeTableResponse.Data>) {
        // Copied, so the rows and the positions onStdClick uses stay tied to this response.
        events = ArrayList(list)
        showEvents(events, this)
    }

    /**
     * Only listposition is used; the title and id from the adapter are ignored.
     */
    override fun onStdClick(listposition: Int, title: String, id: String) {
        startActivity(
            PaEventActivity.getStartIntent(requireActivity(), calMonth, events[listposition].id.toString())
        )
    }

    fun setUpObserver() {
        calendarViewModel.calendarResponse.observe(viewLifecycleOwner) {
            // A null Resource matches no status and is ignored by the else branch.
            when (it?.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    setData(it.data?.data.orEmpty())
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    // Clearing the list on error keeps the previous month's events from staying on
                    // screen and tappable.
                    setData(emptyList())
                    showToasty(requireActivity(), it.message.toString(), "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // An expired session wipes stored data, logs the view model out, opens login
                    // and finishes the host activity, so Back does not return here.
                    Prefs.clearAllData(requireActivity())
                    showToasty(requireActivity(), it.message.toString(), "2")
                    calendarViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // A null message shows no dialog; only the loader is dismissed.
                    it.message?.let { message ->
                        showDialogN(requireActivity(), R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = getStr(requireActivity(), R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                dismiss()
                                // Retry requests the month currently held in month.
                                getCalendarData()
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }
}
