/*
 * A tutor-side form screen that collects a type, date, time, priority, subject, classroom and
 * description, then posts them as a calendar entry through PostCalViewModel. setUi runs when the
 * view is created. It picks a default time, wires the toolbar and field clicks, and requests the
 * tutor's class list. When that list arrives, the classroom dialog is built, and it opens when the
 * classroom field is tapped. Pickers and dialogs store their choices in date1, time, priority and
 * classId, which callPostCalApi sends along with the text fields once validate passes.
 * setUpObserver attaches both response observers once per view lifecycle owner; they drive the
 * progress dialog, toasts, form reset, logout redirect and retry dialog.
 */
package com.dradalor.ui.tutor.post_st_calendar

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.TutorClassListResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.task_type.OnStatusClick
import com.dradalor.ui.student.task_type.PriorityAdapter
import com.dradalor.ui.student.task_type.StatusModel
import com.dradalor.ui.tutor.post_st_calendar.ViewModel.PostCalViewModel
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.asString
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.cynenix.ui.base.BaseFragment
import org.koin.android.viewmodel.ext.android.viewModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as the click callback for both PriorityAdapter (through OnStatusClick, which supplies
 * onPriorityClick) and TutorClassListAdapter, so picks made in either dialog come back to this
 * fragment.
 */
class PostStCalendarFragment : BaseFragment(R.layout.fragment_post_st_calendar), OnStatusClick,
    TutorClassListAdapter.OnClassClick {
    /**
     * Rebuilt on every showPriorityDialog call; onPriorityClick dismisses it, so a priority can
     * only be picked after that dialog has been created.
     */
    lateinit var dialogPriority: Dialog
    /**
     * Assigned only when the class list loads successfully, which is why the classroom click
     * checks isInitialized first.
     */
    lateinit var dialogClass: Dialog

    lateinit var priorityAdapter: PriorityAdapter

    lateinit var tutorClassListAdapter: TutorClassListAdapter


    /**
     * Two-digit month taken from the date picker; month index 2 becomes mM 3 and then "03".
     */
    var month: String = ""
    /**
     * These are reseeded from the current date each time the date picker opens, so the picker
     * always starts on today.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0

    /**
     * Sent as class_id; it is set only by onClassClick and stays empty until a class is chosen.
     */
    var classId: String = ""

    /**
     * Day-month-year string with an unpadded day, for example "5-03-" followed by the year; it is
     * only used to produce the displayed date.
     */
    var date: String = ""

    /**
     * Year-month-day string sent as the date parameter; the month is padded but the day is not, so
     * day 5 ends in "-5".
     */
    var date1: String = ""

    var priorityList: ArrayList<StatusModel> = ArrayList()


    /**
     * Starting value for the time picker; each pick overwrites it, so the picker reopens on the
     * last chosen time.
     */
    lateinit var todayTime: Date
    /**
     * Server code for the chosen priority, filled by onPriorityClick.
     */
    var priority: String = ""
    /**
     * 24-hour "HH:mm" text from the time picker, sent as the time parameter.
     */
    var time: String = ""
    var timeZone: String = ""

    private val postCalViewModel: PostCalViewModel by viewModel()

    /**
     * The view lifecycle owner that the observers were last attached to; setUpObserver compares
     * against it so repeated calls do not stack duplicate observers.
     */
    private var observedOwner: LifecycleOwner? = null


    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    fun setUi() {
        // Default picker time: the start of the next full hour
        val calendar = Calendar.getInstance()
        // Rounds up to the next full hour: at 10:37, mins is 37, so the time drops to 10:00 and
        // then rises to 11:00; at exactly 10:00, it becomes 11:00. Seconds and milliseconds are
        // left as they were.
        val mins = calendar[Calendar.MINUTE] % 60
        if (mins > 0) calendar.add(Calendar.MINUTE, -mins)
        calendar.add(Calendar.MINUTE, 60)
        todayTime = calendar.time
        // todayTime already holds its own Date from calendar.time, so this shift by one day does
        // not change it.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val tz = TimeZone.getDefault()
        // The short zone name depends on whether daylight time is in effect now; the substring
        // after it needs at least three characters or it throws.
        val timeZone = tz.getDisplayName(tz.inDaylightTime(Date()), TimeZone.SHORT)
        this.timeZone = timeZone.substring(0, 3)
        // The progress dialog must exist before the class list request, because the LOADING state
        // shows it.
        progressDialog = MyCustomProgressDialog(requireActivity())
        getTutorClassList()
        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            hideKeyboard(requireActivity())
            (activity as TutorDashboardActivity).toggleDrawer()
        }
        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    TutorProfileActivity::class.java
                )
            )
        }
        requireView().findViewById<View>(R.id.img_notification_toolbar).setSafeOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    TuNotificationActivity::class.java
                )
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.edt_date)
            .setOnClickListener {


                val c: Calendar = Calendar.getInstance()
                mYear = c.get(Calendar.YEAR)
                mMonth = c.get(Calendar.MONTH)
                mDay = c.get(Calendar.DAY_OF_MONTH)

                val dpd = DatePickerDialog(
                    requireActivity(), R.style.datepicker,
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        val mM = monthOfYear + 1
                        // Pads single-digit months: mM 9 gives "09", while mM 11 stays "11".
                        month = if (mM.toString().length == 1) "0$mM" else "" + mM
                        date = "$dayOfMonth-$month-$year"
                        date1 = "$year-$month-$dayOfMonth"
                        // The field shows the "dd MMM yyyy" form from setDate_2, while date1 keeps
                        // the form sent to the server.
                        requireView().findViewById<AppCompatTextView>(R.id.edt_date)
                            .text = setDate_2(date)
                    }, mYear, mMonth, mDay
                )
                // A minimum of one second before now blocks past days but still allows today.
                dpd.datePicker.minDate = System.currentTimeMillis() - 1000
                dpd.show()
                // Dialog buttons exist only after show(), so the colouring has to follow it.
                val positiveButton: Button = dpd.getButton(DialogInterface.BUTTON_POSITIVE)
                positiveButton.setTextColor(Color.parseColor("#FF8800"))

                val negativeButton: Button = dpd.getButton(DialogInterface.BUTTON_NEGATIVE)
                negativeButton.setTextColor(Color.parseColor("#FF8800"))
            }
        requireView().findViewById<AppCompatTextView>(R.id.edt_time)
            .setOnClickListener {
                // Shows a time-only wheel (days hidden) in 5-minute steps, starting at todayTime.
                val singleBuilder =
                    SingleDateAndTimePickerDialog.Builder(requireActivity())
                        .curved()
                        .title("Set Time")
                        .backgroundColor(resources.getColor(R.color.white))
                        .mainColor(resources.getColor(R.color.colorPrimary))
                        .titleTextColor(resources.getColor(R.color.white))
                        .defaultDate(todayTime)
                        .minutesStep(5)
                        .displayDays(false)
                        .listener { date ->
                            val format = SimpleDateFormat("HH:mm", Locale.US)
                            todayTime = date
                            time = format.format(date).toString()
                            Log.d("toDoTime", time)
                            requireView().findViewById<AppCompatTextView>(R.id.edt_time)
                                .text = format.format(date).toString()
                        }
                singleBuilder.display()
            }
        requireView().findViewById<View>(R.id.edt_priority).setSafeOnClickListener {
            showPriorityDialog()
        }
        requireView().findViewById<View>(R.id.btn_submit).setSafeOnClickListener {
            callPostCalApi()
        }
        requireView().findViewById<View>(R.id.edt_class_room).setSafeOnClickListener {
            // Until the class list has loaded successfully, tapping this field does nothing.
            if (::dialogClass.isInitialized) dialogClass.show()
        }
    }

    /**
     * Pops the host activity's fragment back stack rather than finishing the activity.
     */
    fun onBackPressed() {

        requireActivity().supportFragmentManager.popBackStack()
    }


    /**
     * Setting the calendar's zone does not move the instant; the UTC formatter does the
     * conversion. The pattern pairs a 24-hour hour with an AM/PM marker, so 14:30 UTC gives "14:30
     * PM".
     */
    fun getLocalToUTCDate(date: Date): String {
        var calendar = Calendar.getInstance()
        calendar.time = date
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        val time = calendar.time
        val simpleDateFormat = SimpleDateFormat("HH:mm aa")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return simpleDateFormat.format(time)
    }

    /**
     * Converts "dd-MM-yyyy" input to "dd MMM yyyy" using the default locale's month names, so
     * "5-03-" plus a year becomes "05 Mar" plus that year. If parsing fails, it returns an empty
     * string.
     */
    fun setDate_2(date2: String): String {
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        var date: Date? = null
        var date1 = ""
        try {
            date = sdf.parse(date2)

            val sdf1 = SimpleDateFormat("dd MMM yyyy")

            date1 = sdf1.format(date)
            println("Date is: $date")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date1
    }


    /**
     * Maps list positions 0 to 3 to the server's priority codes; any other position leaves
     * priority unchanged but still shows the title.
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
        requireView().findViewById<AppCompatTextView>(R.id.edt_priority)
            .text = title
        dialogPriority.dismiss()
    }

    @SuppressLint("SetTextI18n")
    fun showPriorityDialog() {
        // A new dialog is created on each call, and priorityList is cleared before refilling, so
        // repeated openings do not duplicate rows.
        dialogPriority = Dialog(requireActivity())
        dialogPriority.setContentView(R.layout.dialog_std)
        dialogPriority.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogPriority.setCancelable(true)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialogPriority.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialogPriority.window!!.attributes = lp
        val ivClose = dialogPriority.findViewById<ImageView>(R.id.ivClose)
        val rvStd = dialogPriority.findViewById<RecyclerView>(R.id.rvStd)
        val tv_title = dialogPriority.findViewById<TextView>(R.id.tv_title)
        tv_title.text = getString(R.string.select_priority)
        priorityList.clear()
        priorityList.add(StatusModel("1", "Important, Urgent"))
        priorityList.add(StatusModel("2", "Not Important, Urgent"))
        priorityList.add(StatusModel("3", "Important, Not Urgent"))
        priorityList.add(StatusModel("4", "Not Important, Not Urgent"))
        priorityAdapter = PriorityAdapter(requireActivity(), priorityList, this)
        rvStd.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        rvStd.adapter = priorityAdapter
        ivClose.setSafeOnClickListener {
            dialogPriority.dismiss()
        }
        dialogPriority.show()
    }

    /**
     * Checks the fields in this order: type, date, priority, subject, classroom, description. The
     * first empty one shows an error toast, takes focus and makes the result false.
     */
    private fun validate(): Boolean {
        val type = requireView().findViewById<View>(R.id.edt_type).asString()
        val date = requireView().findViewById<View>(R.id.edt_date).asString()
        val edt_priority = requireView().findViewById<View>(R.id.edt_priority).asString()
        val desc = requireView().findViewById<View>(R.id.edt_desc).asString()
        val subject = requireView().findViewById<View>(R.id.edt_subject).asString()
        val class_room = requireView().findViewById<View>(R.id.edt_class_room).asString()

        return when {
            type.isEmpty() -> {
                showToasty(requireActivity(), getString(R.string.error_type), "2")
                requireView().findViewById<AppCompatEditText>(R.id.edt_type).requestFocus()
                false
            }
            date.isEmpty() -> {
                showToasty(requireActivity(), getString(R.string.error_date), "2")
                requireView().findViewById<AppCompatTextView>(R.id.edt_date).requestFocus()
                false
            }
            edt_priority.isEmpty() -> {
                showToasty(requireActivity(), getString(R.string.error_priority), "2")
                requireView().findViewById<AppCompatTextView>(R.id.edt_priority).requestFocus()
                false
            }
            subject.isEmpty() -> {
                showToasty(requireActivity(), getString(R.string.error_subject), "2")
                requireView().findViewById<AppCompatEditText>(R.id.edt_subject).requestFocus()
                false
            }
            class_room.isEmpty() -> {
                showToasty(requireActivity(), getString(R.string.error_class_room), "2")
                requireView().findViewById<AppCompatTextView>(R.id.edt_class_room).requestFocus()
                false
            }
            desc.isEmpty() -> {
                showToasty(requireActivity(), getString(R.string.error_desc), "2")
                requireView().findViewById<AppCompatEditText>(R.id.edt_desc).requestFocus()
                false
            }
            else -> true
        }
    }

    /**
     * Starts the request and then makes sure the observers are attached to receive its result.
     */
    private fun getTutorClassList() {
        postCalViewModel.getTutorClassList()
        setUpObserver()
    }

    /**
     * Only the text fields are read from the views; date1, time, priority and classId come from
     * the state that the pickers and dialogs filled in.
     */
    internal fun callPostCalApi() {
        if (validate()) {


            val hitMap = mapOf(
                Pair("type", requireView().findViewById<View>(R.id.edt_type).asString()),
                Pair("class_id", classId),
                Pair("subject", requireView().findViewById<View>(R.id.edt_subject).asString()),
                Pair("priority", priority),
                Pair("description", requireView().findViewById<View>(R.id.edt_desc).asString()),
                Pair("date", date1),
                Pair("time", time)

            )

            postCalViewModel.postOnCalendar(hitMap)
            // After the first call this returns straight away, because the observers are already
            // attached for the current view owner.
            setUpObserver()

        }
    }

    fun setUpObserver() {
        // A recreated view brings a new owner, so the observers are attached again for it.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        postCalViewModel.postCalResponse.observe(viewLifecycleOwner, { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    hideKeyboard(requireActivity())
                    // Any exception from showing the loader is swallowed, so a loading update
                    // cannot crash the screen.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }

                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    showToasty(
                        requireActivity(),
                        resource.data?.message.toString(),
                        "1"
                    )
                    // Only the visible fields are cleared; date1, time, priority and classId keep
                    // their last values until they are picked again.
                    requireView().findViewById<AppCompatEditText>(R.id.edt_type).text?.clear()
                    requireView().findViewById<AppCompatTextView>(R.id.edt_priority).text = ""
                    requireView().findViewById<AppCompatEditText>(R.id.edt_desc).text?.clear()
                    requireView().findViewById<AppCompatEditText>(R.id.edt_subject).text?.clear()
                    requireView().findViewById<AppCompatTextView>(R.id.edt_class_room).text = ""
                    requireView().findViewById<AppCompatTextView>(R.id.edt_date).text = ""
                    requireView().findViewById<AppCompatTextView>(R.id.edt_time).text = ""


                }
                // Clears stored preferences, shows the message, logs out through the view model,
                // opens LoginActivity and finishes this activity. resource.message must be
                // non-null here, because of the !! operator.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(
                        requireActivity(),
                        resource.message!!,
                        "2"
                    )
                    postCalViewModel.logout()
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            LoginActivity::class.java
                        )
                    )
                    requireActivity().finish()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(
                        requireActivity(),
                        resource.message!!,
                        "2"
                    )

                }
                Status.NETWORK_ERROR -> {

                    progressDialog.dismiss()
                    // If the message is null, no retry dialog is shown; the loader is dismissed
                    // anyway.
                    resource.message?.let {
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                // Retrying revalidates and resends whatever the form currently
                                // holds.
                                callPostCalApi()

                            }
                        }

                    }
                }


            }

        })
        // On success this observer only builds the classroom dialog; it opens later, from the
        // classroom field's click.
        postCalViewModel.tutorClassResponse.observe(viewLifecycleOwner, { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    hideKeyboard(requireActivity())
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }

                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()

                    // showClassDialog asserts the list is non-null, so a success response without
                    // data throws there.
                    showClassDialog(resource.data?.data)

                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(
                        requireActivity(),
                        resource.message!!,
                        "2"
                    )
                    postCalViewModel.logout()
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            LoginActivity::class.java
                        )
                    )
                    requireActivity().finish()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(
                        requireActivity(),
                        resource.message!!,
                        "2"
                    )

                }
                Status.NETWORK_ERROR -> {

                    progressDialog.dismiss()
                    resource.message?.let {
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                // Retrying reissues the class list request; setUpObserver returns
                                // early because the observers are already attached.
                                getTutorClassList()
                            }
                        }
                    }
                }


            }

        })
    }

    @SuppressLint("SetTextI18n")
    fun showClassDialog(data: List<TutorClassListResponse.Data>?) {
        dialogClass = Dialog(requireActivity())
        dialogClass.setContentView(R.layout.dialog_std)
        dialogClass.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogClass.setCancelable(true)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialogClass.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialogClass.window!!.attributes = lp
        val ivClose = dialogClass.findViewById<ImageView>(R.id.ivClose)
        val rvStd = dialogClass.findViewById<RecyclerView>(R.id.rvStd)
        val tv_title = dialogClass.findViewById<TextView>(R.id.tv_title)
        tv_title.text = getString(R.string.select_class_room)
        priorityList.clear()
        priorityList.add(StatusModel("1", "Important, Urgent"))
        priorityList.add(StatusModel("2", "Not Important, Urgent"))
        priorityList.add(StatusModel("3", "Important, Not Urgent"))
        priorityList.add(StatusModel("4", "Not Important, Not Urgent"))
        tutorClassListAdapter = TutorClassListAdapter(requireActivity(), data!!, this)
        rvStd.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        rvStd.adapter = tutorClassListAdapter
        ivClose.setSafeOnClickListener {
            dialogClass.dismiss()
        }
    }

    /**
     * Stores the chosen id for the post request and shows the title in the classroom field, which
     * is what validate checks.
     */
    override fun onClassClick(listPosition: Int, classId: String, title: String) {
        this.classId = classId
        requireView().findViewById<AppCompatTextView>(R.id.edt_class_room)
            .text = title
        dialogClass.dismiss()
    }

    /**
     * An empty body is needed to satisfy OnStatusClick; this screen handles priority picks in
     * onPriorityClick instead.
     */
    override fun onStatusClick(listposition: Int, title: String) {
    }
}
