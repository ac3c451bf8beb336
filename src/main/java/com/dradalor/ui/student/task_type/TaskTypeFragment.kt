/*
 * Collects a single to-do entry (task type, date, time, status, priority and description) and
 * submits it through AddToDoViewModel. setUi runs once the view exists: it seeds the default time,
 * wires every click handler and attaches the one response observer, which handles loading,
 * success, error, logout and retry. The pickers and the two list dialogs write the chosen values
 * into fields such as date1, time, status and priority. callAddToDoListApi validates, then sends
 * those fields, so a picker or dialog must set its field before submit succeeds.
 */
package com.dradalor.ui.student.task_type

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.ui.student.task_type.ViewModel.AddToDoViewModel
import com.dradalor.utils.KeyboardUtils
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.asString
import com.dradalor.utils.gone
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.start
import com.dradalor.utils.start2
import com.dradalor.utils.visible
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.cynenix.ui.base.BaseFragment

import kotlinx.android.synthetic.main.dialog_common.*
import kotlinx.android.synthetic.main.fragment_task_type.*

import org.koin.android.viewmodel.ext.android.viewModel

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TaskTypeFragment : BaseFragment(R.layout.fragment_task_type), OnStatusClick {

    /**
     * Supplied by Koin and scoped to this fragment, so the observers set in setUpObserver and
     * onResume watch the same instance that addToDoList posts to.
     */
    private val addToDoViewModel: AddToDoViewModel by viewModel()
    /**
     * mDay, mMonth and mYear hold today's date, set just before the date picker opens; mMonth is
     * zero-based, as Calendar gives it.
     */
    private var mDay = 0
    private var mMonth = 0
    private var mYear = 0
    lateinit var dialog: Dialog
    lateinit var dialogPriority: Dialog
    /**
     * Rebuilt from fixed entries each time its dialog opens; the adapters report the clicked
     * position and title back through OnStatusClick.
     */
    var statusList = ArrayList<StatusModel>()
    var priorityList = ArrayList<StatusModel>()
    /**
     * status holds the chosen title text, for example "Doing", while priority holds a short code
     * set in onPriorityClick; both go into the request as they are.
     */
    var status: String = ""
    var priority: String = ""
    var month: String = ""
    lateinit var statusAdapter: StatusAdapter
    lateinit var priorityAdapter: PriorityAdapter
    var time: String = ""
    /**
     * Default and last chosen value of the time picker; setUi must set it before showTime runs, or
     * reading this lateinit field throws.
     */
    lateinit var todayTime: Date
    /**
     * Date in year-month-day form as built by the picker callback; this is what the request sends,
     * not the text shown in edt_date.
     */
    var date1: String = ""
    var timeZone: String = ""
    /**
     * Tells the success handler where to go next; only the value "cal" changes that route.
     */
    var type = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    fun setUi() {
        try {
            // requireArguments throws when the fragment has no arguments, and the catch leaves
            // type as "". A missing "type" key gives null, which toString turns into the text
            // "null".
            type = requireArguments().getString("type").toString()
        } catch (e: Exception) {

        }

        // Round the current time to the next full hour
        val date = Calendar.getInstance()
        // Calendar.MINUTE is already 0 to 59, so the remainder equals the minute. At 10:25 the
        // minutes are taken back to 10:00, then 60 is added, giving 11:00; at exactly 10:00 the
        // result is also 11:00. Seconds and milliseconds are left as they were.
        val minutes: Int = date.get(Calendar.MINUTE) % 60
        if (minutes > 0) {
            date.add(Calendar.MINUTE, -minutes)
        }
        date.add(Calendar.MINUTE, 60)
        // Calendar.getTime returns a separate Date, so the day added on the next line does not
        // change todayTime.
        todayTime = date.time
        date.add(Calendar.DAY_OF_YEAR, +1)
        Log.e("todayTime", todayTime.toString())


        val tz = TimeZone.getDefault()
        val n = tz.getDisplayName(tz.inDaylightTime(Date()), TimeZone.SHORT)

        // Keeps the first three characters of the short zone name, so "GMT+05:30" becomes "GMT"
        // and a three-letter name stays as it is.
        timeZone = n.substring(0, 3)
        Log.d("todayTime", todayTime.toString())

        progressDialog = MyCustomProgressDialog(requireActivity())
        setUpObserver()

        try {
            // Hides the dashboard's bottom navigation while the keyboard is open and shows it
            // again once the keyboard closes; any exception from this setup is swallowed.
            KeyboardUtils.addKeyboardToggleListener(requireActivity()) {
                if (it) {
                    StDashboardActivity.bottomNavigationView.gone()
                } else {
                    StDashboardActivity.bottomNavigationView.visible()
                }
            }

        } catch (e: Exception) {
        }


        img_menu.setSafeOnClickListener {
            requireActivity().hideKeyboard()
            (activity as StDashboardActivity).toggleDrawer()
        }

        img_profile.setSafeOnClickListener {
            requireActivity().start(StProfileActivity::class.java)
        }

        img_notification_toolbar.setSafeOnClickListener {
            requireActivity().start(NotificationActivity::class.java)
        }

        // Hides the keyboard first so the toasts or progress dialog that follow are not covered.
        btn_submit_task.setSafeOnClickListener {
            requireActivity().hideKeyboard()
            callAddToDoListApi()
        }

        edt_status.setSafeOnClickListener {
            showStatusDialog()
        }

        edt_priority.setSafeOnClickListener {
            showPriorityDialog()
        }

        // Loads today's date into the fields that set the picker's first selection; getCurrentDate
        // always returns "", so the non-null assertion never throws.
        edt_date.setOnClickListener {
            val c: Calendar = Calendar.getInstance()
            mYear = c.get(Calendar.YEAR)
            mMonth = c.get(Calendar.MONTH)
            mDay = c.get(Calendar.DAY_OF_MONTH)

            getCurrentDate()!!

        }

        edt_time.setOnClickListener {
            showTime()
        }
    }

    /**
     * Reloads the stored user each time the fragment resumes. Removing the old observers first
     * stops a new observer from being added on every resume, which would load the profile image
     * more than once.
     */
    override fun onResume() {
        super.onResume()
        addToDoViewModel.getUserFromPref()
        addToDoViewModel.user.removeObservers(viewLifecycleOwner)
        addToDoViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this).load(it.profileImage).into(img_profile)
        }
    }

    /**
     * Rewrites a dd-MM-yyyy string as yyyy-MM-dd by parsing and reformatting; when parsing fails
     * the error is printed and "" is returned. Both formats use the default locale.
     */
    fun setDate(date2: String): String {
        var outputDateStr = ""
        val date: Date
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        val outputPattern = "yyyy-MM-dd"
        try {
            date = sdf.parse(date2)
            val outputFormat = SimpleDateFormat(outputPattern)
            outputDateStr = outputFormat.format(date);
            println("Date is: $date")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return outputDateStr
    }

    /**
     * Swaps the fragment in the host activity's frmContainer with a commit that is not added to
     * the back stack.
     */
    private fun replaceFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.frmContainer, fragment).commit()
    }

    /**
     * Opens a time-only wheel picker that starts at todayTime and steps in five-minute units. On
     * confirm the 24-hour text, for example 14:05, goes into both time and edt_time, and todayTime
     * becomes the picked value so the next opening starts there.
     */
    private fun showTime() {
        val singleBuilder = SingleDateAndTimePickerDialog.Builder(requireActivity())
            .curved()
            .title("Set Time")
            .backgroundColor(resources.getColor(R.color.white))
            .mainColor(resources.getColor(R.color.colorPrimary))
            .titleTextColor(resources.getColor(R.color.white))
            .defaultDate(todayTime)

            .minutesStep(5)
            .displayDays(false)
            .listener { date ->
                val dayFormat = SimpleDateFormat("HH:mm", Locale.US)
                Log.e("todayTime", date.toString())
                time = dayFormat.format(date)
                todayTime = date
                Log.d("toDoTime", time)
                edt_time.setText(dayFormat.format(date))


            }
        singleBuilder.display()
    }

    /**
     * The callback pads only the month: monthOfYear 2 becomes "03" and 11 becomes "12". The day is
     * added as it comes, so day 5 gives date1 ending in "-03-5", while edt_date shows
     * day-month-year.
     */
    private fun getCurrentDate(): String? {
        val datePickerDialog = DatePickerDialog(
            requireActivity(), R.style.datepicker,
            { view, year, monthOfYear, dayOfMonth ->

                month = if (("" + (monthOfYear + 1)).length == 1) {
                    "0" + (monthOfYear + 1)
                } else {
                    "" + (monthOfYear + 1)
                }
                date1 = "" + year + "-" + month + "-" + dayOfMonth

                edt_date.setText("" + dayOfMonth + "-" + month + "-" + year)
            }, mYear, mMonth, mDay
        )
        // Setting the minimum one second before now keeps today selectable and blocks every
        // earlier day.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000

        if (!datePickerDialog.isShowing) {
            datePickerDialog.show()
        }

        // The buttons are recolored after show because an AlertDialog creates its buttons only
        // when it is shown; before that getButton returns null.
        datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
            .setTextColor(Color.parseColor("#FF8800"));
        datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
            .setTextColor(Color.parseColor("#FF8800"));

        return ""
    }

    /**
     * Builds a new dialog on each call and keeps it in dialog, which onStatusClick later
     * dismisses; the window is stretched to full width and centered.
     */
    fun showStatusDialog() {
        dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_std)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp

        val imgCancel = dialog.findViewById<View>(R.id.img_cancel) as ImageView
        val rvStd = dialog.findViewById<View>(R.id.rvStd) as RecyclerView
        val tvTitle = dialog.findViewById<View>(R.id.tvTitle) as TextView

        tvTitle.text = getString(R.string.select_status)

        // Clearing before the five fixed entries are added keeps repeated openings from adding
        // duplicate rows.
        statusList.clear()

        statusList.add(StatusModel("1", "Done"))
        statusList.add(StatusModel("2", "Doing"))
        statusList.add(StatusModel("3", "To Do"))
        statusList.add(StatusModel("4", "Postponed"))
        statusList.add(StatusModel("5", "Pending"))

        statusAdapter = StatusAdapter(requireActivity(), statusList, this)
        rvStd.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        rvStd.adapter = statusAdapter

        imgCancel.setSafeOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Works like showStatusDialog but uses the priority entries and PriorityAdapter. Its window
     * size is not changed, so the dialog keeps its default layout.
     */
    private fun showPriorityDialog() {
        dialogPriority = Dialog(requireActivity())
        dialogPriority.setContentView(R.layout.dialog_std)
        dialogPriority.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogPriority.setCancelable(true)

        val imgCancel = dialogPriority.findViewById<View>(R.id.img_cancel) as ImageView
        val rvStd = dialogPriority.findViewById<View>(R.id.rvStd) as RecyclerView
        val tvTitle = dialogPriority.findViewById<View>(R.id.tvTitle) as TextView

        tvTitle.text = getString(R.string.select_priority)

        priorityList.clear()

        priorityList.add(StatusModel("1", "Important, Urgent"))
        priorityList.add(StatusModel("2", "Not Important, Urgent"))
        priorityList.add(StatusModel("3", "Important, Not Urgent"))
        priorityList.add(StatusModel("4", "Not Important, Not Urgent"))

        priorityAdapter = PriorityAdapter(requireActivity(), priorityList, this)
        rvStd.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        rvStd.adapter = priorityAdapter

        imgCancel.setSafeOnClickListener {
            dialogPriority.dismiss()
        }

        if (!dialogPriority.isShowing) {
            dialogPriority.show()
        }
    }


    /**
     * Needs showStatusDialog to have run first, since dismissing an unset lateinit dialog throws.
     */
    override fun onStatusClick(listposition: Int, title: String) {
        status = title
        edt_status.setText(status)

        dialog.dismiss()
    }

    /**
     * Positions 0 to 3 follow the order of priorityList; any other position keeps the previous
     * code, but the field still shows the new title.
     */
    override fun onPriorityClick(listposition: Int, title: String) {
        when (listposition) {
            0 -> {
                priority = "imp_urgent"
            }
            1 -> {
                priority = "notimp_urgent"
            }
            2 -> {
                priority = "imp_noturgent"
            }
            3 -> {
                priority = "notimp_noturgent"
            }
        }
        edt_priority.setText(title)
        dialogPriority.dismiss()
    }

    /**
     * Checks fields in a fixed order and reports only the first empty one, through a toast and
     * focus. Time is read from the time field rather than from edt_time, while priority and status
     * here are the shown texts and hide the fields of the same name.
     */
    private fun validate(): Boolean {
        var isValid = true

        val taskType = edt_task_type.asString()
        val date = edt_date.asString()
        val priority = edt_priority.asString()
        val status = edt_status.asString()
        val description = edt_description.asString()

        when {
            taskType.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_task_type), "2")
                edt_task_type.requestFocus()
            }
            date.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_date), "2")
                edt_date.requestFocus()
            }
            time.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_time), "2")
                edt_time.requestFocus()
            }
            priority.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_priority), "2")
                edt_priority.requestFocus()
            }
            status.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_status), "2")
                edt_status.requestFocus()
            }
            description.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_desc), "2")
                edt_description.requestFocus()
            }
            else -> return isValid
        }
        return false;
    }

    fun callAddToDoListApi() {
        if (validate()) {

            // Sends the stored date1, status, priority and time together with the current text of
            // the two edit fields; "id" is always empty here.
            val map = mapOf(
                "task_type" to edt_task_type.asString(),
                "date" to date1,
                "status" to status,
                "priority" to priority,
                "description" to edt_description.asString(),
                "time" to time,
                "id" to "",
            )

            addToDoViewModel.addToDoList(map)
            // The observer attached once in setUi receives each state of the response.

        }
    }

    /**
     * Called once from setUi and tied to the view lifecycle, so it stops when the view is
     * destroyed, and each retry or submit reports through this single observer.
     */
    fun setUpObserver() {
        addToDoViewModel.addToDoResponse.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    try {
                        // show can fail if the window is already gone; the exception is swallowed
                        // so the loading state does nothing in that case.
                        progressDialog.show()
                    } catch (e: Exception) {

                    }

                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.data?.message.toString(), "1")

                    // With type "cal" the dashboard opens through its start intent with "cal";
                    // otherwise it opens with is_show set to "true" and this activity finishes.
                    if (type.equals("cal")) {
                        requireActivity().start2(
                            StDashboardActivity.getStartIntent(
                                requireActivity(),
                                "cal"
                            )
                        )


                    } else {
                        startActivity(
                            Intent(
                                requireActivity(),
                                StDashboardActivity::class.java
                            ).putExtra("is_show", "true")
                        )
                        requireActivity().finish()

                    }

                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                }
                // Clears every stored preference, logs out through the view model, and returns to
                // the login screen, finishing the current activity.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    addToDoViewModel.logout()
                    requireActivity().start(LoginActivity::class.java)
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // Shows a dialog only when a message is present. Retry closes the loader and
                    // runs callAddToDoListApi again, which validates the current field values
                    // first.
                    it.message?.also { it1 ->
                        requireActivity().showDialogN(R.layout.dialog_common, {
                            messageLTV?.text = it1
                            submitLBTN?.text = requireActivity().getStr(R.string.retry)
                            submitLBTN?.setSafeOnClickListener {
                                dismissLoader()
                                callAddToDoListApi()
                            }
                        })
                    }
                }
            }
        })
    }

    /**
     * Formats the given time as hours, minutes and an AM/PM marker in the default zone and locale;
     * the Calendar only copies the Date in, so a null argument is not accepted here.
     */
    fun getLocalToUTCDate(dateStr: Date?): String {

        val local = Calendar.getInstance()
        local.time = dateStr
        val dateFormatter = SimpleDateFormat("HH:mm aa")

        return dateFormatter.format(local.time)
    }

}
