/*
 * A screen for editing an existing smart goal, filled from a JSON goal passed in the "data"
 * argument and sent back through AdGoalViewModel.adGoal. setUi builds the UI state and calls
 * setData, which fills the fields and the goalId, date and time properties. The date and time
 * pickers overwrite date and time, and addSmartGoal reads all three. On submit, validate gates the
 * request, then setUpObserver follows its status: a progress dialog, a toast and a return to the
 * dashboard, or a retry dialog that calls addSmartGoal again.
 */
package com.dradalor.ui.edit_smart_goal

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.SmartGoalListResponse
import com.dradalor.enums.Status
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.smart_goal.ViewModel.AdGoalViewModel
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Utils
import com.dradalor.utils.asString
import com.dradalor.utils.gone
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.cynenix.ui.base.BaseFragment
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.koin.android.viewmodel.ext.android.viewModel

class EditSmartGoalFragment : BaseFragment(R.layout.fragment_smart_goal) {
    private val adGoalViewModel: AdGoalViewModel by viewModel()
    /**
     * The date picker's starting day. It is reset to the current date each time the achieve field
     * is tapped, so the picker never reopens on an earlier choice.
     */
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    /**
     * The time picker's default. setUi sets it to the next whole hour, and the picker listener
     * replaces it with the last picked time.
     */
    lateinit var todayTime: Date
    /**
     * The month most recently picked, as two digits.
     */
    var month = ""
    /**
     * The value sent as achieve_date. From the picker it is "year-MM-d", with the day not padded;
     * from setData it is the server string as received.
     */
    var date = ""
    var goalId = ""
    /**
     * The value sent as "time". setData stores the first five characters of the raw server time,
     * for example "09:30:00" gives "09:30". A picked time replaces it with local 24-hour "HH:mm".
     */
    var time = ""
    /**
     * The first three characters of the default zone's short name for the current daylight state.
     * For example "GMT+05:30" gives "GMT".
     */
    var timeZone = ""
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    fun setUi() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_title_goal).text =
            "Edit your Smart Goal"
        val calendar = Calendar.getInstance()
        // MINUTE is 0 to 59, so the remainder equals the minute itself. At 14:37 the two steps
        // below give 14:00 and then 15:00; at 14:00 exactly they give 15:00. Seconds are left
        // unchanged.
        val remainder = calendar.get(Calendar.MINUTE) % 60
        // Round down to the start of the current hour
        if (remainder > 0) {
            calendar.add(Calendar.MINUTE, -remainder)
        }
        // Add one hour
        calendar.add(Calendar.MINUTE, 60)
        todayTime = calendar.time
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val tz = TimeZone.getDefault()
        var timeZonedd =
            tz.getDisplayName(tz.inDaylightTime(Date()), TimeZone.SHORT)
        timeZonedd = timeZonedd.substring(0, 3)
        timeZone = timeZonedd
        // The dialog is created before any submit, because setUpObserver shows and dismisses it.
        progressDialog = MyCustomProgressDialog(requireActivity())
        // setData fills the fields, date, time and goalId. Without this, addSmartGoal would send
        // empty strings for those keys.
        setData()
        requireView().findViewById<View>(R.id.tv_set_smart_goal)
            .setSafeOnClickListener {
                val url = "http://www.goalplanner.example/goal"
                val i =
                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(i)
            }
        requireView().findViewById<View>(R.id.btn_submit).setSafeOnClickListener {
            addSmartGoal()
        }
        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            hideKeyboard(requireActivity())
            (activity as StDashboardActivity).toggleDrawer()
        }
        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    StProfileActivity::class.java
                )
            )
        }
        requireView().findViewById<View>(R.id.img_notification_toolbar)
            .setSafeOnClickListener {
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        NotificationActivity::class.java
                    )
                )
            }
        requireView().findViewById<AppCompatTextView>(R.id.edt_achieve)
            .setOnClickListener {
                // Reads today's date each time, so the dialog opens on today.
                val c = Calendar.getInstance()
                mYear = c.get(Calendar.YEAR)
                mMonth = c.get(Calendar.MONTH)
                mDay = c.get(Calendar.DAY_OF_MONTH)
                val datePickerDialog = DatePickerDialog(
                    requireActivity(), R.style.datepicker,
                    { _, year, monthOfYear, dayOfMonth ->
                        month = if (("" + (monthOfYear + 1)).length == 1) {
                            ("0" + (monthOfYear + 1))
                        } else {
                            "" + (monthOfYear + 1)
                        }
                        date = "$year-$month-$dayOfMonth"

                        setDataCraving("$year-$month-$dayOfMonth")
                    }, mYear, mMonth, mDay
                )
                // Subtracting a second keeps today selectable while blocking earlier days.
                datePickerDialog.datePicker.minDate =
                    System.currentTimeMillis() - 1000
                datePickerDialog.show()
                // The dialog's buttons can be fetched only after show(), so the colours are set
                // after it.
                datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(Color.parseColor("#FF8800"))
                datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(Color.parseColor("#FF8800"))
            }
        requireView().findViewById<AppCompatEditText>(R.id.edt_goal_time)
            .setOnClickListener {
                SingleDateAndTimePickerDialog.Builder(requireActivity())
                    .curved()
                    .title("Set Time")
                    .backgroundColor(resources.getColor(R.color.white))
                    .mainColor(resources.getColor(R.color.colorPrimary))
                    .titleTextColor(resources.getColor(R.color.white))
                    .defaultDate(todayTime)
                    .minutesStep(5)
                    .displayDays(false)
                    .listener {
                        // The picker result is stored and shown in 24-hour "HH:mm". This replaces
                        // the "hh:mm aa" text that setData put in the box.
                        val format = SimpleDateFormat("HH:mm", Locale.US)
                        todayTime = it
                        time = format.format(it)
                        requireView().findViewById<AppCompatEditText>(R.id.edt_goal_time)
                            .setText(
                                format.format(
                                    it
                                )
                            )
                    }
                    .display()
            }
    }

    override fun onResume() {
        super.onResume()
        // Hidden on every resume, so the bar stays hidden after returning from the profile or
        // notification screen.
        StDashboardActivity.bottomNavigationView.gone()
        adGoalViewModel.getUserFromPref()
        // Clearing earlier observers first keeps each resume from adding another image load.
        adGoalViewModel.user.removeObservers(viewLifecycleOwner)
        adGoalViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this).load(it.profileImage)
                .into(requireView().findViewById<ImageView>(R.id.img_profile))
        }
    }

    fun setData() {
        // Throws if the fragment has no arguments; the "data" string must be the JSON of a
        // SmartGoalListResponse.Data.
        val data = arguments!!.getString("data")
        val mData = Utils.getGsonParser()
            .fromJson(data, SmartGoalListResponse.Data::class.java)
        time = mData.time.toString().substring(0, 5)
        goalId = mData.id.toString()
        requireView().findViewById<AppCompatEditText>(R.id.edt_goal_desc)
            .setText(mData.dream)
        requireView().findViewById<AppCompatEditText>(R.id.edt_reward)
            .setText(mData.reward)
        // Keeps the server's achieve date in this.date (shown as "d MMM yyyy"); addSmartGoal sends
        // it unless a new date is picked.
        setDataCraving(mData.achieveDate.toString())
        // The box shows the server time converted to local 12-hour text. The time property keeps
        // the raw value, and that raw value is sent unless a new time is picked.
        requireView().findViewById<AppCompatEditText>(R.id.edt_goal_time).setText(
            getUTCTOLOCALFromServer1(
                mData.time
            )
        )
        Log.e(
            "goalTime",
            getUTCTOLOCALFromServer1(
                mData.time
            )
        )
    }

    /**
     * Parses a full "yyyy-MM-dd HH:mm:ss" value as UTC and prints it in the device zone as 12-hour
     * time. For example, a value ending in 09:30:00 gives "03:00 PM" at UTC+5:30. Only
     * ParseException is caught, and on that the result is "".
     */
    @SuppressLint("SimpleDateFormat")
    fun getUTCTOLOCALFromServer(originalString: String?): String {
        var newDate = ""
        try {
            val sd = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.ENGLISH
            )
            sd.timeZone = TimeZone.getTimeZone("UTC")
            val date = sd.parse(originalString)
            val dateFormatter = SimpleDateFormat(
                "hh:mm aa", Locale.ENGLISH
            )
            newDate = dateFormatter.format(date)
            // trimIndent drops the blank first and last lines, so this prints the value with one
            // empty line before and after it.
            println(
                """
                
                $newDate
                
                """.trimIndent()
            )
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        return newDate
    }

    /**
     * Shares the printing and the "" result on ParseException with getUTCTOLOCALFromServer. It
     * differs only in taking a bare "HH:mm:ss" time.
     */
    @SuppressLint("SimpleDateFormat")
    fun getUTCTOLOCALFromServer1(originalString: String?): String {
        var newDate = ""
        try {
            val sd = SimpleDateFormat(
                "HH:mm:ss",
                Locale.ENGLISH
            )
            sd.timeZone = TimeZone.getTimeZone("UTC")
            // With only the time fields parsed, the date defaults to 1 January 1970, so the local
            // offset used is the one for that day. For example "09:30:00" at UTC+5:30 gives "03:00
            // PM".
            val date = sd.parse(originalString)
            // hh is the 12-hour field, matching the AM/PM marker.
            val dateFormatter = SimpleDateFormat(
                "hh:mm aa", Locale.ENGLISH
            )
            newDate = dateFormatter.format(date)
            println(
                """
                
                $newDate
                
                """.trimIndent()
            )
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        return newDate
    }

    /**
     * Shows a "yyyy-MM-dd" date as "d MMM yyyy". For example, month "03" and day "7" show as "7
     * Mar" followed by the year. The parser is lenient and reads only a leading date, so an
     * unpadded day or trailing time text still parses, but the whole input string is stored in
     * this.date. On ParseException, neither the label nor this.date changes.
     */
    fun setDataCraving(date2: String) {
        val yyyyMMdd = SimpleDateFormat("yyyy-MM-dd")
        val date: Date?
        try {
            date = yyyyMMdd.parse(date2)
            requireView().findViewById<AppCompatTextView>(R.id.edt_achieve).text =
                SimpleDateFormat("d MMM yyyy").format(date)
            this.date = date2
            println("Date is: $date")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the contents of frmContainer without adding a back-stack entry.
     */
    private fun replaceFragment(fg: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction().replace(
            R.id.frmContainer,
            fg
        )
            .commit()
    }

    /**
     * Checks the fields in this order and stops at the first empty one, showing its toast and
     * focusing it. Returns true only when all three have text. The date check reads the label's
     * text, not the date property.
     */
    private fun validate(): Boolean {
        val desc =
            requireView().findViewById<View>(R.id.edt_goal_desc).asString()
        val reward =
            requireView().findViewById<View>(R.id.edt_reward)
                .asString()
        val achieveDate =
            requireView().findViewById<View>(R.id.edt_achieve)
                .asString()
        if (desc.isEmpty()) {
            requireActivity().showToasty(getString(R.string.error_heading), "2")
            requireView().findViewById<AppCompatEditText>(R.id.edt_goal_desc)
                .requestFocus()

        } else if (reward.isEmpty()) {
            requireActivity().showToasty(getString(R.string.error_note), "2")
            requireView().findViewById<AppCompatEditText>(R.id.edt_reward)
                .requestFocus()

        } else if (achieveDate.isEmpty()) {
            requireActivity().showToasty(getString(R.string.error_date), "2")
            requireView().findViewById<AppCompatTextView>(R.id.edt_achieve)
                .requestFocus()
        } else {
            return true
        }
        return false
    }

    fun setUpObserver() {
        adGoalViewModel.addGoalResponse.removeObservers(viewLifecycleOwner)
        adGoalViewModel.addGoalResponse
            .observe(viewLifecycleOwner) {
                // The status decides the flow: LOADING shows the progress dialog, and every other
                // listed status dismisses it before reporting.
                when (it.status) {
                    Status.LOADING -> {
                        hideKeyboard(requireActivity())
                        // Any exception from show() is swallowed, so a failed show does not stop
                        // the request.
                        try {
                            progressDialog.show()
                        } catch (e: java.lang.Exception) {
                        }
                    }
                    Status.SUCCESS -> {
                        progressDialog.dismiss()
                        requireActivity().showToasty(
                            it.data?.message.toString(),
                            "1"
                        )
                        // Starts the dashboard with is_show set to "true" and finishes the current
                        // activity, so this screen cannot be returned to with Back.
                        startActivity(
                            Intent(
                                requireActivity(),
                                StDashboardActivity::class.java

                            ).putExtra("is_show","true")
                        )
                        requireActivity().finish()
                    }
                    Status.ERROR -> {
                        progressDialog.dismiss()
                        // Throws if an ERROR status has no message.
                        requireActivity().showToasty(it.message!!, "2")
                    }
                    Status.NETWORK_ERROR -> {
                        progressDialog.dismiss()
                        val message = it.message
                        // With a null message no dialog is shown, and the only effect is the
                        // dismissed progress dialog.
                        if (message != null)
                            requireActivity().showDialogN(
                                R.layout.dialog_common
                            ) {
                                findViewById<AppCompatTextView>(R.id.messageLTV)?.let { textView -> textView.text = message }
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.let { it1 -> it1.text = getStr(requireActivity(), R.string.retry) }
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener { _ ->
                                    dismissLoader()
                                    // Retrying runs validation again and sends the current field
                                    // values, not the ones from the failed request.
                                    addSmartGoal()
                                }
                            }

                    }
                    else -> {}
                }
            }
    }

    private fun addSmartGoal() {
        if (validate()) {
            // goal_id identifies the goal being edited. achieve_date and time come from the
            // properties, not from the displayed text, so they keep the formats described on date
            // and time.
            val param = mapOf(
                "dream" to
                        requireView().findViewById<View>(R.id.edt_goal_desc)
                            .asString(),
                "reward" to
                        requireView().findViewById<View>(R.id.edt_reward)
                            .asString(),
                "achieve_date" to
                        date, "time" to
                        time, "goal_id" to
                        goalId

            )
            adGoalViewModel.adGoal(param)
            // The observer is added after the request is started. Each submit replaces the previous
            // one on addGoalResponse.
            setUpObserver()
        }
    }

    /**
     * Setting the calendar's zone does not move the instant, and only the UTC formatter changes
     * the output. "HH" is the 24-hour field, so it appears next to the AM/PM marker: 15:00 at
     * UTC+5:30 gives "09:30 AM".
     */
    @SuppressLint("SimpleDateFormat")
    fun getLocalToUTCDate(date: Date?): String? {
        var date = date
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        date = calendar.time
        val format = "HH:mm aa"
        val current_date_formatter = SimpleDateFormat(format)
        current_date_formatter.timeZone = TimeZone.getTimeZone("UTC")
        return current_date_formatter.format(date)
    }

    /**
     * Reorders a "dd-MM-yyyy" date as "yyyy-MM-dd". For example, day "07" and month "03" come out
     * as year-03-07. On ParseException it returns "".
     */
    fun setDate_2(date2: String): String? {
        val input = SimpleDateFormat("dd-MM-yyyy")

        val date: Date?
        var formatted: String?
        try {
            date = input.parse(date2)

            formatted = SimpleDateFormat("yyyy-MM-dd").format(date)
            println("Date is: $date")
        } catch (e: ParseException) {
            formatted = ""
            e.printStackTrace()
        }
        return formatted
    }

}
