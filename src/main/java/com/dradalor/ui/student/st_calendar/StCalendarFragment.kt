/*
 * Runs the student's month calendar and defines loadMonth and showEvents, the two top-level
 * helpers the parent calendar also uses. onViewCreated creates the loader, initializes
 * PRDownloader, wires the buttons, registers two observers and requests the current month. The
 * calendar observer fills the event list. The PDF observer takes the returned URL and downloads
 * the file into the app's external Downloads folder. calMonth keeps the two-digit month of the
 * last request, so event taps and PDF requests follow the month on screen. Both observers share
 * logoutOn401 and retryDialog for expired sessions and lost connections.
 */
package com.dradalor.ui.student.st_calendar

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.TimeTableResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.sign_up.OnStdClick
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_calendar.ViewModel.CalendarViewModel
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_event_details.EventDetailsActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.ui.student.task_type.TaskTypeFragment
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.getStr
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.cynenix.ui.base.BaseFragment
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.android.viewmodel.ext.android.viewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The student's calendar: the events of one month, add a task on the calendar, download the
 * timetable PDF.
 */
class StCalendarFragment : BaseFragment(R.layout.fragment_st_calendar), OnStdClick {

    private val calendarViewModel: CalendarViewModel by viewModel()
    /**
     * Starts at the current month and is shifted in place by the arrows.
     */
    private val month: Calendar = Calendar.getInstance()
    /**
     * Two-digit month of the last request. Both onStdClick and downloadPdf send it, so they follow
     * the month on screen.
     */
    var calMonth = ""
    private var events = ArrayList<TimeTableResponse.Data>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Made before the observers and the first request, because the LOADING branches show it.
        progressDialog = MyCustomProgressDialog(requireActivity())
        // Initialized on each view creation, before any download() call can reach PRDownloader.
        PRDownloader.initialize(requireActivity())
        setUi()
        setUpObserver()
        getCalendarData()
    }

    override fun onResume() {
        super.onResume()
        calendarViewModel.getUserFromPref()
        calendarViewModel.user.removeObservers(viewLifecycleOwner)
        calendarViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this).load(it?.profileImage)
                .into(requireView().findViewById<CircleImageView>(R.id.img_profile))
        }
    }

    private fun setUi() {
        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            hideKeyboard(requireActivity())
            (activity as StDashboardActivity).toggleDrawer()
        }
        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), StProfileActivity::class.java))
        }
        requireView().findViewById<View>(R.id.img_notification_toolbar).setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), NotificationActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.img_prev_month).setSafeOnClickListener {
            month.add(Calendar.MONTH, -1)
            getCalendarData()
        }
        requireView().findViewById<ImageView>(R.id.img_next_month).setSafeOnClickListener {
            month.add(Calendar.MONTH, 1)
            getCalendarData()
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_add_task).setSafeOnClickListener {
            val fragment = TaskTypeFragment()
            fragment.arguments = Bundle().apply { putString("type", "cal") }
            replaceFragment(fragment)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_download_timetable).setSafeOnClickListener {
            downloadPdf()
        }
    }

    private fun replaceFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.frmContainer, fragment)
            .commit()
    }

    fun getCalendarData() {
        calMonth = loadMonth(month, calendarViewModel)
    }

    fun downloadPdf() {
        // Only the two-digit month is sent, so the server receives no year with it.
        calendarViewModel.downloadPdf(mapOf("date" to calMonth))
    }

    private fun setData(list: List<TimeTableResponse.Data>) {
        events = ArrayList(list)
        showEvents(events, this)
    }

    /**
     * Row position indexes events, the list showEvents last drew; the title and id are not used.
     */
    override fun onStdClick(listposition: Int, title: String, id: String) {
        startActivity(
            EventDetailsActivity.getStartIntent(
                requireActivity(),
                calMonth,
                events[listposition].id.toString()
            )
        )
    }

    private fun download(url: String) {
        // The app's own external Downloads folder. If getExternalFilesDir returns null, the path
        // becomes the text "null".
        val dirPath = requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString()
        // The file name is everything after the last slash. A URL ending in /timetable.pdf saves
        // timetable.pdf, a query string stays in the name, and a trailing slash gives an empty
        // name.
        val fileName = url.substring(url.lastIndexOf("/") + 1)
        PRDownloader.download(url, dirPath, fileName)
            .build()
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    // The download may end after the fragment is detached, when requireActivity
                    // would throw, so the callback returns early.
                    if (!isAdded) return
                    showToasty(requireActivity(), getString(R.string.timetable_downloaded), "1")
                }

                override fun onError(error: com.downloader.Error?) {
                    if (!isAdded) return
                    showToasty(requireActivity(), error?.message.toString(), "2")
                }
            })
    }

    /**
     * Shared by both observers. A null message shows as "null" in the toast, and finish keeps Back
     * from returning to the dashboard.
     */
    private fun logoutOn401(message: String?) {
        Prefs.clearAllData(requireActivity())
        showToasty(requireActivity(), message.toString(), "2")
        calendarViewModel.logout()
        startActivity(Intent(requireActivity(), LoginActivity::class.java))
        requireActivity().finish()
    }

    /**
     * retry is the request to repeat, so each observer retries its own call: the month load or the
     * PDF.
     */
    private fun retryDialog(message: String, retry: () -> Unit) {
        showDialogN(requireActivity(), R.layout.dialog_common) {
            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = getStr(requireActivity(), R.string.retry)
            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                dismissLoader()
                dismiss()
                retry()
            }
        }
    }

    fun setUpObserver() {
        calendarViewModel.calendarResponse.observe(viewLifecycleOwner) {
            // A null Resource matches no status and falls to the else branch.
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
                    // The event list is left as it was, so rows from the earlier month stay listed
                    // and tappable.
                    showToasty(requireActivity(), it.message.toString(), "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    logoutOn401(it.message)
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message -> retryDialog(message) { getCalendarData() } }
                }
                else -> {}
            }
        }

        calendarViewModel.downloadPdfResponse.observe(viewLifecycleOwner) {
            when (it?.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // The server's message is shown first, and the download starts only when a URL
                    // came back.
                    showToasty(requireActivity(), it.data?.message.toString(), "1")
                    it.data?.data?.let { url -> download(url) }
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(requireActivity(), it.message.toString(), "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    logoutOn401(it.message)
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message -> retryDialog(message) { downloadPdf() } }
                }
                else -> {}
            }
        }
    }
}

/**
 * Shows [month] in tv_month and asks for its events: the backend takes the month as two digits
 * ("05") under "date", with an empty id. Gives those two digits.
 */
fun Fragment.loadMonth(month: Calendar, viewModel: CalendarViewModel): String {
    // Locale.US keeps ASCII digits whatever the device language; a Calendar set to May gives "05".
    val calMonth = SimpleDateFormat("MM", Locale.US).format(month.time)
    // The heading uses the English month name and the four-digit year, so it carries more than the
    // two-digit value that is sent.
    requireView().findViewById<TextView>(R.id.tv_month).text = SimpleDateFormat("MMMM yyyy", Locale.US).format(month.time)
    // The year shown in tv_month is not in the request; only the month and an empty id are sent.
    viewModel.getTimeTableData(mapOf("date" to calMonth, "id" to ""))
    return calMonth
}

/** Lists the events ("date  title") in rv_events, a tap going to [listener], or shows tv_no_event when there are none. */
fun Fragment.showEvents(events: List<TimeTableResponse.Data>, listener: OnStdClick) {
    // Each row joins date and title with two spaces. A null field becomes empty, so an untitled
    // event shows just its date.
    val rows = ArrayList(events.map { "${it.date.orEmpty()}  ${it.title.orEmpty()}" })
    // A new adapter is built on every call, replacing the previous rows entirely.
    requireView().findViewById<RecyclerView>(R.id.rv_events).adapter = TypeAdapter(requireActivity(), rows, listener)
    // An empty list still replaces the adapter above, so a month with no events shows only
    // tv_no_event and no stale rows.
    if (events.isEmpty()) {
        requireView().findViewById<View>(R.id.tv_no_event).visible()
    } else {
        requireView().findViewById<View>(R.id.tv_no_event).gone()
    }
}
