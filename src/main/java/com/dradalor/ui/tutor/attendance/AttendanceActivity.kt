/*
 * Lets a tutor mark attendance for one class, with a date, a time and a lecture name. It keeps two
 * parallel lists, student ids and statuses ("1" present, "0" absent), that stay aligned by row
 * position. setUi reads the class from the intent, wires the controls and calls getClassStudent;
 * the view model's response reaches setData through observers installed once by setUpObserver.
 * Tapping a row's status goes through onStatusClick, showStatusDialog and onPriorityClick, which
 * write into both lists at the saved row position. Submit runs validate and then addAttendance; on
 * success the form is cleared and the students are reloaded.
 */
package com.dradalor.ui.tutor.attendance

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ClassStudentResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.task_type.OnStatusClick
import com.dradalor.ui.student.task_type.PriorityAdapter
import com.dradalor.ui.student.task_type.StatusModel
import com.dradalor.ui.tutor.attendance.ViewModel.AttendanceViewModel
import com.dradalor.ui.tutor.preview_attendance.PreviewAttendanceActivity
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.asString
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.start2
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.cynenix.ui.base.BaseActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_attendance.*
import org.koin.android.viewmodel.ext.android.viewModel

class AttendanceActivity : BaseActivity(),OnStatusClick, AttendanceAdapter.OnClassStatusClick {

    var classId: String = ""
    var className: String = ""
    /**
     * Zero-padded month of the last date picked, for example "03" for March.
     */
    var month: String=""
    /**
     * Time picked in the time dialog as "HH:mm"; this value, not the text field, is sent as "time"
     * by addAttendance.
     */
    var time: String=""
    /**
     * Set in setUi to the next full hour and replaced by every time picked, so the time dialog
     * reopens on the last choice.
     */
    lateinit var todayTime: Date
    private val attendanceViewModel: AttendanceViewModel by viewModel()
    /**
     * Index i of this list and of classStatusList describe the same student row; setData fills
     * both together so their sizes match.
     */
    var studentIdList: ArrayList<String> = ArrayList()
    var classStatusList: ArrayList<String> = ArrayList()

    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    /**
     * Row context captured by onStatusClick and consumed by onPriorityClick after the user picks a
     * status in the dialog.
     */
    var tvClassStatus: TextView? = null
    var studentId:String=""
    /**
     * Recreated by each showStatusDialog call; onPriorityClick dismisses it, so it must have been
     * shown first.
     */
    lateinit var dialog: Dialog
    var statusList: ArrayList<StatusModel> = ArrayList()

    lateinit var priorityAdapter: PriorityAdapter
    companion object {

        const val CLASS_ID = "class_id"
        const val CLASS_NAME = "class_name"
        /**
         * setUi reads both extras back; if one is missing, getString returns null and toString()
         * turns it into the text "null".
         */
        fun getStartIntent(context: Context, classId: String, className: String): Intent {
            return Intent(context, AttendanceActivity::class.java).putExtra(CLASS_ID, classId)
                .putExtra(CLASS_NAME, className)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance)
        setUi()
    }

    override fun onResume() {
        super.onResume()
        attendanceViewModel.getUserFromPref()
        // Removing earlier observers before observing again keeps repeated resumes from stacking
        // observers that would each reload the image.
        attendanceViewModel.getUser().removeObservers(this)
        attendanceViewModel.getUser().observe(this, {
            Glide.with(this).load(it.profileImage).into(img_profile)
        })
    }

    /**
     * Row index of the student whose status was tapped last, used as the write index in
     * onPriorityClick.
     */
    var position: Int = 0
    var timeZone: String = ""
    fun setUi() {

        progressDialog = MyCustomProgressDialog(this)
        val bundle = intent.extras

        if (bundle != null) {
            classId = bundle.getString(CLASS_ID).toString()
            className = bundle.getString(CLASS_NAME).toString()
        }
        // Round the current time up to the next full hour
        val calendar = Calendar.getInstance()
        var minutes: Int = calendar.get(Calendar.MINUTE)
        minutes %= 60
        if (minutes > 0) {
            calendar.add(Calendar.MINUTE, -minutes)
        }

        calendar.add(Calendar.MINUTE, 60)

        todayTime = calendar.time


        // This moves only the calendar; todayTime already holds its own Date, so it keeps the
        // rounded hour.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        Log.e("todayTime", todayTime.toString())
        val tz = TimeZone.getDefault()
        // Keeps the first three characters of the short zone name, for example "GMT+05:30" becomes
        // "GMT". A name shorter than three characters would make substring throw.
        timeZone=tz.getDisplayName(tz.inDaylightTime(Date()), TimeZone.SHORT).substring(0, 3)

        img_menu.setImageResource(R.drawable.ic_back1)
        img_menu.setSafeOnClickListener {
            hideKeyboard(this)
            onBackPressed()
        }


        img_profile.setSafeOnClickListener {
            startActivity(
                Intent(
                    this,
                    TutorProfileActivity::class.java
                )
            )
        }
        edt_classroom_name.text = className


        // Starts the student load; setData runs when the observer sees SUCCESS.
        getClassStudent()
        btn_preview.setSafeOnClickListener {
            start2(PreviewAttendanceActivity.getStartIntent(this,classId,className))
        }



        img_menu.setSafeOnClickListener {
            hideKeyboard(this)
            onBackPressed()
        }

        img_profile.setSafeOnClickListener {
            startActivity(
                Intent(
                    this,
                    TutorProfileActivity::class.java
                )
            )
        }

        btn_submit.setSafeOnClickListener {
            addAttendance()
        }


        edt_date.setOnClickListener {


            // Get Current Date
            val c = Calendar.getInstance()
            mYear = c[Calendar.YEAR]
            // Calendar.MONTH is zero-based, as is monthOfYear in the callback, which is why one is
            // added before formatting.
            mMonth = c[Calendar.MONTH]
            mDay = c[Calendar.DAY_OF_MONTH]
            val datePickerDialog = DatePickerDialog(this,
                R.style.datepicker, { view, year, monthOfYear, dayOfMonth ->
                    val checkMonth = monthOfYear + 1
                    // Example: monthOfYear 2 gives 3, which is padded to "03"; 10 stays "10". The
                    // day is not padded, so the field reads like "5-03-<year>".
                    month=if (checkMonth.toString().length == 1) {
                        "0$checkMonth"
                    } else {
                        checkMonth.toString()
                    }
                    edt_date.setText("$dayOfMonth-$month-$year")


                }, mYear, mMonth, mDay
            )
            datePickerDialog.show()
            // getButton returns null until the dialog is shown, so the button colours can only be
            // set after show().
            val negativeButton =
                datePickerDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            negativeButton.setTextColor(Color.parseColor("#FF8800"))
            val positiveButton =
                datePickerDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setTextColor(Color.parseColor("#FF8800"))
        }
        edt_time.setOnClickListener {
            // Opens a time-only picker with five-minute steps, starting at todayTime. On pick, it
            // stores the HH:mm text in time, shows it in edt_time and keeps the date as the next
            // default.
            SingleDateAndTimePickerDialog.Builder(this)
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
                    Log.e("todayTime", date.toString())
                    time=format.format(date)
                    todayTime = date
                    Log.d("toDoTime", time)
                    edt_time.setText(format.format(date))
                }.display()
        }
    }

    /**
     * Changing the calendar's zone does not change the instant; only the UTC formatter changes the
     * printed clock. Example: 15:30 local at UTC+05:30 prints "10:00 AM". HH is 24-hour, so 15:00
     * UTC prints "15:00 PM".
     */
    fun getLocalToUTCDate(date: Date):String{
        var cal = Calendar.getInstance()
        cal.setTime(date)
        cal.setTimeZone(TimeZone.getTimeZone("UTC"))

        var date_:Date = cal.getTime()

        val f2 = SimpleDateFormat("HH:mm aa")
        f2.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f2.format(date_)
    }

    override fun onBackPressed() {
        // Finishes directly without calling super, applying the slide animation as the screen
        // closes.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }
    /**
     * Converts "dd-MM-yyyy" text to "yyyy-MM-dd", for example "05-03-YYYY" to "YYYY-03-05". Text
     * that cannot be parsed is only logged, and the method returns "".
     */
    fun setDate(date2: String): String {
        val srcDf: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
        var formattedDate=""
        try {

            val date = srcDf.parse(date2)

            val destDf = SimpleDateFormat("yyyy-MM-dd")


            formattedDate = destDf.format(date)
            println("Date is: $date")

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return formattedDate
    }

    /**
     * Builds a fresh two-choice dialog on each tap. The choices carry ids "1" Absent and "2"
     * Present, but onPriorityClick decides by title, not by these ids.
     */
    fun showStatusDialog(){
        dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_std)
        // The window is asserted non-null; a Dialog created with an activity context has one after
        // setContentView.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        val imgBack = dialog.findViewById(R.id.imgBack) as ImageView
        val rvDialog = dialog.findViewById(R.id.rvStd) as RecyclerView
        val tv_lbl_header = dialog.findViewById(R.id.tv_lbl_header) as TextView
        tv_lbl_header.setText(getString(R.string.select))
        statusList.clear()
        statusList.add(StatusModel("1", "Absent"))
        statusList.add(StatusModel("2", "Present"))

        priorityAdapter = PriorityAdapter(this, statusList, this)


        rvDialog.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvDialog.adapter = priorityAdapter

        imgBack.setSafeOnClickListener {

            dialog.dismiss()
        }

        dialog.show()

    }

    /**
     * Writes at the saved row position, not at listposition, which is the row chosen inside the
     * dialog. Any title other than "Absent" stores "1". If position is out of range, nothing is
     * written, but the row label still changes.
     */
    override fun onPriorityClick(listposition: Int, title: String) {
        try {
            if (indexExists(
                    studentIdList,
                    position
                )
            ) {
                if(title=="Absent"){
                    // The id is rewritten with the tapped row's id, so if the adapter's order
                    // matches the data order, the value does not change.
                    studentIdList[position] = studentId
                    classStatusList[position] = "0"
                }else{
                    studentIdList[position] = studentId
                    classStatusList[position] = "1"
                }
            }
        } catch (e: java.lang.Exception) {
        }
        tvClassStatus?.text = title

        Log.e("studentIdList", studentIdList.toString())
        Log.e("studentIdList", classStatusList.toString())
        dialog.dismiss()
    }

    /**
     * Called by AttendanceAdapter when a row's status is tapped; it saves the row context before
     * opening the dialog.
     */
    override fun onStatusClick(listPosition: Int, id: String, title: String,tvStatus: TextView) {
        position = listPosition
        tvClassStatus=tvStatus
        this.studentId = id
        showStatusDialog()
    }
    fun indexExists(list: ArrayList<*>, index: Int): Boolean {
        return index >= 0 && index < list.size
    }

    /**
     * setUpObserver is called on every load, submit and retry. Without this flag, each call would
     * add observers, and one response would show repeated toasts and reloads.
     */
    private var observersSet = false

    fun setUpObserver() {
        if (observersSet) return
        observersSet = true

        attendanceViewModel.getClassStudentListResponse().observe(this, Observer {

            when (it.status) {

                Status.LOADING -> {
                    hideKeyboard(this)

                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // A SUCCESS with null data or a null inner list throws here or in setData.
                    setData(it.data!!.data)
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    this.showToasty(it.message!!, "2")
                }

                // A rejected session clears stored preferences, logs out and replaces this screen
                // with the login screen.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    this.showToasty(it.message!!, "2")
                    attendanceViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // A network error without a message dismisses the progress dialog and shows
                    // nothing else.
                    val message = it.message ?: return@Observer
                    showDialogN(R.layout.dialog_common) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                            getStr(R.string.retry)
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                            // Retry dismisses the loader and requests the student list again.
                            dismissLoader()
                            getClassStudent()
                        }
                    }
                }
            }
        })

        attendanceViewModel.getAddAttendanceResponse().observe(this, Observer {

            when (it.status) {

                Status.LOADING -> {
                    hideKeyboard(this)

                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    this.showToasty(it.data?.message!!, "1")
                    // Emptying both lists and reloading resets every row to present through
                    // setData, ready for the next lecture.
                    classStatusList.clear()
                    studentIdList.clear()
                    getClassStudent()
                    edt_lecture_name.text?.clear()
                    edt_date.text?.clear()
                    edt_time.text?.clear()
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    this.showToasty(it.message!!, "2")
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    this.showToasty(it.message!!, "2")
                    attendanceViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message ?: return@Observer
                    showDialogN(R.layout.dialog_common) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                            getStr(R.string.retry)
                        // Retry sends the attendance again.
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                            dismissLoader()
                            addAttendance()
                        }
                    }
                }
            }
        })
    }

    fun setData(data: List<ClassStudentResponse.Data?>?) {
        studentIdList.clear()
        classStatusList.clear()
        // A null list throws. An empty list leaves both lists empty and keeps the adapter that was
        // already set.
        if(data!!.size>0){
            for (i in data.indices) {
                // A null student or id is stored as the text "null".
                studentIdList.add(data[i]?.studentId.toString())
                // Every student starts as present, so rows that are never tapped are submitted as
                // "1".
                classStatusList.add("1")
            }
            rv_student_list.adapter = AttendanceAdapter(this, data,this)
        }
        Log.e("studentIdList", studentIdList.toString())
        Log.e("studentIdList", classStatusList.toString())
    }

    fun getClassStudent() {

        val map = mapOf<String?, String?>(
            "class_id" to classId
        )

        attendanceViewModel.getClassStudent(map)
        // The request is sent before the observers are set up; a LiveData observer still receives
        // the latest value when it starts observing.
        setUpObserver()
    }

    private fun addAttendance() {

        if (validate()) {
            // The date is sent as the field shows it, in the d-MM-yyyy form the date picker
            // writes.
            val map = mapOf<String?, String?>(
                "class_id" to classId,
                "date" to edt_date.asString(),
                "time" to time,
                "lecture_name" to edt_lecture_name.asString()
            )

            // Both lists go with the form fields, still aligned by index as setData and
            // onPriorityClick left them.
            attendanceViewModel.addAttendance(map, studentIdList,classStatusList)
            setUpObserver()
        }
    }

    /**
     * Checks date, time and lecture name in that order; the first empty field gets an error toast
     * and focus, and the check stops there.
     */
    private fun validate(): Boolean {
        val date = edt_date.asString()
        val time = edt_time.asString()
        val lecture_name = edt_lecture_name.asString()
        if (date.isEmpty()) {
            showToasty(this.getString(R.string.error_date), "2")
            edt_date.requestFocus()
            return false
        } else if (time.isEmpty()) {
            showToasty(this.getString(R.string.error_time), "2")
            edt_time.requestFocus()
            return false
        } else if (lecture_name.isEmpty()) {
            showToasty(this.getString(R.string.error_lecture_name), "2")
            edt_lecture_name.requestFocus()
            return false
        }
        return true
    }

    /**
     * The three-argument callback from OnStatusClick does nothing here; status changes arrive
     * through the TextView overload and onPriorityClick.
     */
    override fun onStatusClick(listposition: Int, title: String) {
    }
}
