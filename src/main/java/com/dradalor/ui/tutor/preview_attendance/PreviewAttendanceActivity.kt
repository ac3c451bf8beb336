/*
 * Shows the attendance list for one class on a tutor-chosen date and time. onCreate calls setUi,
 * which reads the class id and name from the intent extras, fills the date field with today's date
 * and sets the time picker's default to the next full hour. Submitting needs a picked time;
 * getAttendance then checks the date, sends class_id, date and time to AttendanceViewModel and
 * attaches setUpObserver. That observer's status branches drive the progress dialog, the list or
 * no-data view, logout and a retry dialog. onResume separately observes the stored user to load
 * the toolbar profile image.
 */
package com.dradalor.ui.tutor.preview_attendance

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.AttendanceResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.tutor.attendance.ViewModel.AttendanceViewModel
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.asString
import com.dradalor.utils.getStr
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.cynenix.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_preview_attendance.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class PreviewAttendanceActivity : BaseActivity() {
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    /**
     * Default shown by the time picker; setUi sets it before any click handler exists, and each
     * pick replaces it, so reopening the picker starts at the last chosen time.
     */
    lateinit var todayTime: Date
    var classId = ""
    var className = ""
    /**
     * Two-digit month written by the date picker callback.
     */
    var month: String= ""
    @SuppressLint("SimpleDateFormat")
    fun getLocalToUTCDate(date: Date): String? {
        var dateFormatted: String? = null
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Changing the calendar's zone keeps the same instant, so currentLocalTime is the same
        // moment as date; the UTC conversion comes from the formatter's zone.
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        val currentLocalTime = calendar.time
        val dateFormat = SimpleDateFormat("HH:mm aa")
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        dateFormatted = dateFormat.format(currentLocalTime).toString()
        return dateFormatted
    }
    /**
     * First three characters of the device zone's short name, e.g. "GMT+05:30" becomes "GMT".
     */
    var timeZone:String=""
    /**
     * Picked time as "HH:mm"; it stays empty until the time picker fires, and the submit button
     * refuses to send while it is empty.
     */
    var time:String=""
    private val attendanceViewModel: AttendanceViewModel by viewModel()

    companion object {
        const val CLASS_ID = "class_id"
        const val CLASS_NAME = "class_name"
        fun getStartIntent(context: Context, classId: String, className: String): Intent {
            return Intent(context, PreviewAttendanceActivity::class.java)
                .putExtra(CLASS_ID, classId)
                .putExtra(CLASS_NAME, className)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_attendance)
        setUi()
    }



    private fun setUi() {
        progressDialog = MyCustomProgressDialog(this)

        intent.extras?.let {
            // A missing extra gives null, and toString turns null into the text "null" instead of
            // an empty string.
            classId = it.getString(CLASS_ID).toString()
            className = it.getString(CLASS_NAME).toString()
        }
        // Default picker time: the next full hour
        val calendar = Calendar.getInstance()
        // MINUTE is 0 to 59, so round equals the minutes; removing them and adding 60 gives the
        // next full hour, e.g. 10:37 becomes 10:00 and then 11:00, and 10:00 also becomes 11:00.
        // Seconds and milliseconds are left unchanged.
        val minutes = calendar.get(Calendar.MINUTE)
        val round = minutes % 60
        if (round > 0) {
            calendar.add(Calendar.MINUTE, -round)
        }
        calendar.add(Calendar.MINUTE, 60)
        todayTime = calendar.time
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        Log.e("todayTime", todayTime.toString())
        val tz = TimeZone.getDefault()
        val abbreviationMust = tz.getDisplayName(tz.inDaylightTime(Date()), TimeZone.SHORT)
        timeZone = abbreviationMust.substring(0, 3).toString()
        // The initial date uses dd-MM-yyyy; the picker callback writes the same order with a dash
        // separator.
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val currentDate = sdf.format(Date())
        edt_date.setText(currentDate)
        edt_classroom_name.text = className

        img_menu.setImageResource(R.drawable.ic_back1)

        img_menu.setSafeOnClickListener {
            hideKeyboard(this@PreviewAttendanceActivity)
            onBackPressed()
        }
        img_profile.setSafeOnClickListener {
            startActivity(Intent(this, TutorProfileActivity::class.java))
        }
        img_notification_toolbar.setSafeOnClickListener {
            startActivity(Intent(this, TuNotificationActivity::class.java))
        }
        btn_submit_attendance.setSafeOnClickListener {
           // Only the time is checked here; the date is checked in validate inside getAttendance.
           if(time==""){
               showToasty(this, "Please select time", "2")
           }
            else {
               getAttendance()
           }

        }

        edt_date.setOnClickListener {
            // The dialog always opens on the current date, not on the date already in the field.
            val c: Calendar = Calendar.getInstance()
            mYear = c.get(Calendar.YEAR)
            mMonth = c.get(Calendar.MONTH)
            mDay = c.get(Calendar.DAY_OF_MONTH)

            val datePickerDialog = DatePickerDialog(this,R.style.datepicker,
                { view, year, monthOfYear, dayOfMonth ->
                    var nmonth=monthOfYear+1
                    // Months are padded to two digits, e.g. monthOfYear 2 becomes "03"; the day is
                    // not padded, so day 5 is written as "5-03-yyyy".
                    if (("$nmonth").length == 1) {
                        month = "0$nmonth"
                    } else {
                        month = "$nmonth"
                    }

                    edt_date.setText("$dayOfMonth-$month-$year")
                }, mYear, mMonth, mDay
            )
          datePickerDialog.show()
            // Buttons are looked up after show(), because the dialog builds them only when it is
            // shown.
            datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                .setTextColor(Color.parseColor("#FF8800"))

            datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor("#FF8800"))
        }
         edt_attendance_time.setOnClickListener {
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
                  val formatter = SimpleDateFormat("HH:mm",Locale.US)
                        Log.e("todayTime",date.toString())
                       // Time is formatted as 24-hour "HH:mm" with the US locale, so digits and
                       // format do not depend on the device locale.
                       time =  formatter.format(date)
                        todayTime=date
                        Log.d("toDoTime", time)
                       edt_attendance_time.setText(formatter.format(date))

                }
                .display()
        }

    }


    override fun onResume() {

        super.onResume()
        attendanceViewModel.getUserFromPref()
        // Removing existing observers first keeps one user observer even though onResume runs many
        // times.
        attendanceViewModel.getUser().removeObservers(this)
        attendanceViewModel.getUser().observe(this, Observer {
            Glide.with(this).load(it.profileImage).into(img_profile)
        })

    }

    internal fun getAttendance() {
        if (validate()) {
            // The date is sent exactly as shown in the field, and the time as the "HH:mm" text
            // from the picker.
            val bodyParams = mapOf<String?, String?>(
                "class_id" to classId,
                "date" to asString(edt_date),
                "time" to time
            )
            attendanceViewModel.getAttendance(bodyParams)
            // Each submit attaches the observer again; setUpObserver clears the old one first, so
            // responses are not handled twice.
            setUpObserver()
        }
    }

    override fun onBackPressed() {
        // The base class's back handling is not called; the activity closes itself with the slide
        // animation.
        overridePendingTransition(
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
        finish()
    }
    fun setUpObserver()
    {
        // Clearing observers before observing stops a repeated submit or retry from stacking
        // handlers on the same LiveData.
        attendanceViewModel.getAttendanceResponse().removeObservers(this)
        attendanceViewModel.getAttendanceResponse().observe(this, Observer {
            when(it.status){
                Status.LOADING -> {
                    hideKeyboard(this)
                    progressDialog.show()
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // SUCCESS assumes the response body is present; a null students list reaches
                    // setData, which shows the no-data view.
                    setData(it.data!!.data?.students)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    // An ERROR status is expected to carry a message; the list is hidden and the
                    // no-data view shown.
                    showToasty(this, it.message!!, "2")
                    rv_attendance_list.gone()
                    ll_no_data_attendance.visible()
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored data is cleared and the view model logged out before opening login;
                    // finish removes this screen so back does not return to it.
                    Prefs.clearAllData(this)
                    showToasty(this, it.message!!, "2")
                    attendanceViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // The retry dialog appears only when the status carries a message; otherwise
                    // only the progress dialog is dismissed.
                    it.message?.let { message ->
                        showDialogN(this, R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                getStr(this@PreviewAttendanceActivity, R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                // Retry goes through getAttendance, so the date is validated again
                                // and the observer is reattached.
                                dismissLoader()
                                getAttendance()
                            }
                        }
                    }

                }

                else -> {
                }
            }
        })
    }



    /**
     * A null or empty list shows the no-data view instead of the adapter.
     */
    fun setData(data: List<AttendanceResponse.Data.Student>?) {
        // Each non-empty result replaces the adapter with a new one built on this list.
        if (data != null && data.size > 0) {
            rv_attendance_list.visible()
            ll_no_data_attendance.gone()

            rv_attendance_list.adapter =
                AttendanceListAdapter(this, data)
        } else {
            rv_attendance_list.gone()
            ll_no_data_attendance.visible()
        }

    }
    /**
     * Only checks that the date field is not empty, showing an error toast and focusing the field
     * on failure; the time is checked before this by the submit handler.
     */
    private fun validate(): Boolean {
        when {
            asString(edt_date).length == 0 -> {
                showToasty(
                    this,
                    getString(R.string.error_date),
                    "2"
                )
                edt_date.requestFocus()
                return false
            }
            else -> return true
        }
    }
}
