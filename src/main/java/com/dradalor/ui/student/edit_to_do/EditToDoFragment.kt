/*
 * Edits an existing to-do task: it reads the task from its arguments as JSON, fills the form, lets
 * the user change time, date, status and priority through pickers and list dialogs, and submits
 * the result through AddToDoViewModel. The fields taskId, date1, time, status and priority hold
 * the values that are sent, while the on-screen views hold display forms (for example "Important,
 * Urgent" shown, "imp_urgent" sent). setUi runs from onViewCreated, because setData and every
 * handler look views up through requireView. A submit validates the form, calls addToDoList, then
 * attaches one observer that handles the loading, success, unauthorized, error and network-error
 * states, with a retry that submits again.
 */
package com.dradalor.ui.student.edit_to_do

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ToDoListResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.ui.student.task_type.OnStatusClick
import com.dradalor.ui.student.task_type.PriorityAdapter
import com.dradalor.ui.student.task_type.StatusAdapter
import com.dradalor.ui.student.task_type.StatusModel
import com.dradalor.ui.student.task_type.ViewModel.AddToDoViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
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

/**
 * Implements OnStatusClick for both list dialogs: the status and priority adapters get this
 * fragment as their listener and call back onStatusClick and onPriorityClick.
 */
class EditToDoFragment : BaseFragment(R.layout.fragment_task_type),
    OnStatusClick {

    /**
     * mDay, mMonth and mYear are reset to today each time the date picker opens and only set its
     * first selection.
     */
    private var mDay: Int = 0
    private var mMonth: Int = 0
    private var mYear: Int = 0
    /**
     * Both dialogs are built fresh on every open; the click callbacks dismiss them, which is sound
     * only because those callbacks come from adapters created inside the matching dialog.
     */
    lateinit var dialog:Dialog
    lateinit var dialogPriority:Dialog
    lateinit var statusAdapter: StatusAdapter
    lateinit var priorityAdapter: PriorityAdapter
    var statusList= ArrayList<StatusModel>()
    var priorityList= ArrayList<StatusModel>()
    /**
     * status holds the title exactly as shown in the list, such as "Doing", and is sent unchanged.
     */
    var status:String= ""
    var date:String= ""
    /**
     * date1 is the date sent to the server: the task's original value after setData, or
     * "year-month-day" from the picker, where the month is padded to two digits and the day is
     * not.
     */
    var date1:String= ""
    /**
     * priority holds the server code such as "imp_urgent"; edt_priority shows the matching label.
     */
    var priority:String= ""
    var month:String= ""
    /**
     * The JVM setter for taskId is named setId, so Java callers see setId instead of setTaskId.
     */
    @set:JvmName("setId")
    var taskId=""
    var time=""
    /**
     * todayTime is the time picker's starting value: the next whole hour at first, then whatever
     * was last picked.
     */
    lateinit var todayTime: Date
    private val addToDoViewModel: AddToDoViewModel by viewModel()
    /**
     * Holds the first three characters of the device zone's short name; a name such as "GMT+05:30"
     * becomes "GMT".
     */
    var timeZone=""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }
    /**
     * Each resume hides the dashboard's bottom navigation and reloads the user from prefs so the
     * toolbar shows the current profile image.
     */
    override fun onResume() {
        super.onResume()
        StDashboardActivity.bottomNavigationView.gone()
        addToDoViewModel.getUserFromPref()
        // Removing earlier observers first keeps each resume from adding another observer and
        // another Glide load.
        addToDoViewModel.user.removeObservers(viewLifecycleOwner)
        addToDoViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this).load(it.profileImage)
                .into(requireView().findViewById<ImageView>(R.id.img_profile))

        }
    }

    fun setUi() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_title_task).text = "Edit Task"
        val calendar = Calendar.getInstance()
        // Step back to the start of the hour, then add 60 minutes below. 10:25 gives 10:00 and
        // then 11:00; 10:00 gives 11:00. Seconds are left as they were.
        var remainingMinutes = calendar[Calendar.MINUTE] % 60

        if (remainingMinutes > 0) {
            calendar.add(Calendar.MINUTE, -remainingMinutes)
        }
        calendar.add(Calendar.MINUTE, 60) // Round to the next hour
        todayTime = calendar.time
        calendar.add(Calendar.DAY_OF_YEAR, 1)

        val tz = TimeZone.getDefault()
        val s = tz.getDisplayName(tz.inDaylightTime(Date()), TimeZone.SHORT)
        timeZone = s.substring(0,3)
        // progressDialog must exist before setUpObserver shows or dismisses it, so it is created
        // here, before any submit can happen.
        progressDialog = MyCustomProgressDialog(requireActivity())
        // setData fills taskId, date1, status, priority and time. A submit without touching any
        // picker then sends the task's original values.
        setData()
        requireView().findViewById<AppCompatEditText>(R.id.edt_time).setOnClickListener {

            // Uses a 24-hour "HH:mm" pattern, so a pick of 2:05 PM is stored and shown as "14:05";
            // the same string goes into time and the field.
            val timeFormat = SimpleDateFormat("HH:mm", Locale.US)
            SingleDateAndTimePickerDialog.Builder(requireActivity())
                .curved().title("Set Time")
                .backgroundColor(resources.getColor(R.color.white))
                .mainColor(resources.getColor(R.color.colorPrimary))
                .titleTextColor(resources.getColor(R.color.white))
                .defaultDate(todayTime)
                .minutesStep(5)
                .displayDays(false)
                .listener {
                    // Saving the pick back into todayTime makes the next opening start from it.
                    todayTime = it
                    time = timeFormat.format(it)
                    requireView().findViewById<AppCompatEditText>(R.id.edt_time).setText(timeFormat.format(it))
                }
                .display()
        }

        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            requireActivity().hideKeyboard()
            (activity as StDashboardActivity).toggleDrawer()
        }
        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), StProfileActivity::class.java))
        }
        requireView().findViewById<View>(R.id.img_notification_toolbar).setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), NotificationActivity::class.java))
        }

        requireView().findViewById<View>(R.id.btn_submit_task).setSafeOnClickListener {
            requireActivity().hideKeyboard()
            // Sends the taskId that setData read from the task, so the server edits that record.
            callEditToDoListApi(taskId)
        }

        requireView().findViewById<View>(R.id.edt_status).setSafeOnClickListener {
            showStatusDialog()
        }
        requireView().findViewById<View>(R.id.edt_priority).setSafeOnClickListener {
            showPriorityDialog()
        }
        requireView().findViewById<AppCompatEditText>(R.id.edt_date).setOnClickListener {
            val c = Calendar.getInstance()
            mYear = c.get(Calendar.YEAR)
            mMonth = c.get(Calendar.MONTH)
            mDay = c.get(Calendar.DAY_OF_MONTH)
            // The listener writes date1 in year-month-day order and shows day-month-year, so the
            // two forms differ on purpose.
            val datePickerDialog = DatePickerDialog(requireActivity(), R.style.datepicker,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    val month1 = monthOfYear + 1
                    // Pads a one-digit month: monthOfYear 2 gives month1 3 and "03"; monthOfYear
                    // 11 gives "12".
                    if (month1.toString().length == 1) {
                        month = "0$month1"
                    } else {
                        month = month1.toString()
                    }
                    date1 = "$year-$month-$dayOfMonth"
                    requireView().findViewById<AppCompatEditText>(R.id.edt_date).setText("$dayOfMonth-$month-$year")
                }, mYear, mMonth, mDay
            )
            // The minimum date is one second before now, so today stays selectable and every
            // earlier day is blocked.
            datePickerDialog.datePicker.minDate=System.currentTimeMillis()-1000
            datePickerDialog.show()
            // getButton is called after show, since the dialog's buttons are created only when it
            // is shown.
            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(Color.parseColor("#FF8800"))
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor("#FF8800"))
        }
    }
    fun setData() {
        val data = arguments!!.getString("data")
        val data1 = Utils.getGsonParser().fromJson(data, ToDoListResponse.Data::class.java)
        requireView().findViewById<AppCompatEditText>(R.id.edt_task_type).setText(data1.taskType)
        // setDate1_2 turns a "yyyy-MM-dd" value into "dd-MM-yyyy" for display; if parsing fails
        // the field shows an empty string while date1 still keeps the raw value.
        requireView().findViewById<AppCompatEditText>(R.id.edt_date).setText(setDate1_2(data1.date.toString()))
        date1 = (data1.date.toString())
        requireView().findViewById<AppCompatTextView>(R.id.edt_status).setText(data1.status)
        status=data1.status.toString()
        priority=data1.priority.toString()
        try{
            // time keeps the server's value as it is, so an untouched time field is submitted in
            // the server's own format.
            time = (data1.time.toString())
            Log.e("time",time)

        }catch (s:Exception){

        }
        requireView().findViewById<AppCompatEditText>(R.id.edt_time).setText(data1.time.toString())
        taskId = data1.id.toString()
        requireView().findViewById<AppCompatEditText>(R.id.edt_description).setText(data1.description)
        // Maps each priority code to the label used in the priority dialog, such as
        // "notimp_urgent" to "Not Important, Urgent"; any other code leaves edt_priority with its
        // layout text.
        if(data1.priority.equals( "none"))
        {
            requireView().findViewById<AppCompatTextView>(R.id.edt_priority).setText("None")

        }else
             if(data1.priority.equals( "imp_urgent"))
            {
                requireView().findViewById<AppCompatTextView>(R.id.edt_priority).setText("Important, Urgent")
             }
             else
                 if(data1.priority.equals( "notimp_urgent"))
                {
                    requireView().findViewById<AppCompatTextView>(R.id.edt_priority).setText("Not Important, Urgent")
                 }
          else
                   if(data1.priority.equals( "imp_noturgent"))
                 {
                       requireView().findViewById<AppCompatTextView>(R.id.edt_priority).setText("Important, Not Urgent")
                 }
             else
            if(data1.priority.equals( "notimp_noturgent"))
        {
            requireView().findViewById<AppCompatTextView>(R.id.edt_priority).setText("Not Important, Not Urgent")
        }

       requireView().findViewById<AppCompatEditText>(R.id.edt_time).setText(data1.time)


    }
    /**
     * Parses and formats with the same "HH:mm aa" pattern; the parser reads the input as UTC and
     * the formatter writes in the device zone. A ParseException leaves localTime as "" and "" is
     * returned.
     */
    fun getUTCTOLOCALFromServer1(originalString: String): String{
        var localTime: String? =""
        try {
            // Format of the date defined in the input String
            val df = SimpleDateFormat("HH:mm aa", Locale.ENGLISH)
            // Setting the time zone to UTC
            df.setTimeZone(TimeZone.getTimeZone("UTC"))
            val date : Date = df.parse(originalString)
            // Format of the date to be returned
            val dateFormatter = SimpleDateFormat("HH:mm aa", Locale.ENGLISH)
            localTime = dateFormatter.format(date)
            val output = """
                
                ${"$localTime"}
                
                """.trimIndent()
            println(output)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Return the formatted date string in specified format
        return localTime.toString()
    }
    /**
     * Turns a "yyyy-MM-dd" string into "dd-MM-yyyy" and writes it into edt_achieve; on a
     * ParseException the view is left untouched.
     */
    fun setDataCraving(date2: String) {
        val spf = SimpleDateFormat("yyyy-MM-dd")
        var newDate: Date? = null
        try {
            newDate = spf.parse(date2)
            spf.applyPattern("dd-MM-yyyy")
            val date= spf.format(newDate)
            requireView().findViewById<AppCompatTextView>(R.id.edt_achieve).text = date
            println("Date is: $newDate")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }
    /**
     * Converts a UTC "yyyy-MM-dd HH:mm:ss" timestamp to a device-zone "hh:mm aa" string. Returns
     * "" on ParseException.
     */
    fun getUTCTOLOCALFromServer(originalString: String): String {

        var localTime: String? =""
        try {
            // Format of the date defined in the input String
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            // Setting the time zone to UTC
            df.timeZone = TimeZone.getTimeZone("UTC")
            // A time part of 10:00:00 in UTC comes out as "03:30 PM" on a device at UTC+05:30,
            // since the formatter uses the device zone.
            val date: Date? = df.parse(originalString)
            // Format of the date to be returned
            val dateFormatter = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)

            localTime = dateFormatter.format(date!!)
            val output = """
                
                ${"$localTime"}
                
                """.trimIndent()
            println(output)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Return the formatted date string in specified format
        return localTime!!
    }
    /**
     * Returns the "dd-MM-yyyy" form of a "yyyy-MM-dd" string, or "" when parsing fails;
     * applyPattern reuses the same formatter for the output.
     */
    fun setDate1_2(date2: String): String{
        val spf = SimpleDateFormat("yyyy-MM-dd")
        var newDate: Date? = null
        var s1=""
        try {
            newDate = spf.parse(date2)
            spf.applyPattern("dd-MM-yyyy")
            s1= spf.format(newDate)
            println("Date is: $newDate")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return s1
    }
    /**
     * The reverse of setDate1_2: "dd-MM-yyyy" in, "yyyy-MM-dd" out, "" on a ParseException.
     */
    fun setDate_2(date2: String): String {
        val spf = SimpleDateFormat("dd-MM-yyyy")
        var newDate: Date? = null
        var s1=""
        try {
            newDate = spf.parse(date2)
            spf.applyPattern("yyyy-MM-dd")
            s1= spf.format(newDate)
            println("Date is: $newDate")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return s1
    }

    /**
     * Swaps the content of frmContainer in the host activity, with no back-stack entry.
     */
    private fun replaceFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.frmContainer, fragment).commit()
    }
    fun showStatusDialog() {
        dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_std)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        // Copies the window's current attributes, then widens the dialog to full width and centres
        // it.
        val lWindowParams = WindowManager.LayoutParams()
        lWindowParams.copyFrom(dialog.window!!.attributes)
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        lWindowParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = lWindowParams

        val dialogButton = dialog.findViewById(R.id.img_close) as ImageView
        val rvStd = dialog.findViewById(R.id.rvStd) as RecyclerView


        dialog.findViewById<TextView>(R.id.tv_notice).text =getString(R.string.select_status)

        // The list is cleared before it is filled, so reopening the dialog does not repeat the
        // five entries.
        statusList.clear()

            statusList.add(StatusModel("1","Done"))
            statusList.add(StatusModel("2","Doing"))
            statusList.add(StatusModel("3","To Do"))
            statusList.add(StatusModel("4","Postponed"))
            statusList.add(StatusModel("5","Pending"))

        // Passing this as the listener routes a tapped row to onStatusClick, which stores its
        // title and dismisses dialog.
        statusAdapter = StatusAdapter(requireActivity(), statusList,this)
        rvStd.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        rvStd.adapter = statusAdapter

        dialogButton.setSafeOnClickListener {


            dialog.dismiss()
        }
        dialog.show()


    }
    private fun showPriorityDialog() {
        dialogPriority = Dialog(requireActivity())
        dialogPriority.setContentView(R.layout.dialog_std)
        dialogPriority.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogPriority.setCancelable(true)

        // This dialog is shown before its views are looked up and filled; the status dialog fills
        // first and shows last.
        dialogPriority.show()

        val dialogButton = dialogPriority.findViewById(R.id.img_close) as ImageView
        val rvStd = dialogPriority.findViewById(R.id.rvStd) as RecyclerView


        dialogPriority.findViewById<TextView>(R.id.tv_notice).text =getString(R.string.select_priority)

        priorityList.clear()

        // The order of these entries must match the position mapping in onPriorityClick: position
        // 0 is "imp_urgent", 1 "notimp_urgent", 2 "imp_noturgent", 3 "notimp_noturgent".
        priorityList.add(StatusModel("1","Important, Urgent"))
        priorityList.add(StatusModel("2","Not Important, Urgent"))
        priorityList.add(StatusModel("3","Important, Not Urgent"))
        priorityList.add(StatusModel("4","Not Important, Not Urgent"))

        priorityAdapter = PriorityAdapter(requireActivity(), priorityList,this)
        rvStd.adapter = priorityAdapter

        dialogButton.setSafeOnClickListener {
            dialogPriority.dismiss()
        }
    }

    /**
     * The position is not used; the tapped title itself becomes the status that is sent.
     */
    override fun onStatusClick(listposition: Int, title:String) {

        status=title
        requireView().findViewById<AppCompatTextView>(R.id.edt_status).text = status

        dialog.dismiss()

    }

    override fun onPriorityClick(listposition: Int, title: String) {

        // Positions outside 0 to 3 leave priority unchanged, while the label below still changes
        // to the tapped title.
        when(listposition)
        {
            0-> priority="imp_urgent"
            1-> priority="notimp_urgent"
            2-> priority="imp_noturgent"
            3-> priority="notimp_noturgent"
        }
        requireView().findViewById<AppCompatTextView>(R.id.edt_priority).text = title

        dialogPriority.dismiss()

    }

    /**
     * Checks fields in a fixed order and stops at the first empty one, showing its error toast and
     * focusing that view. Time is checked through the time field, not the view text, so a server
     * time or a picked time both pass.
     */
    private fun validate(): Boolean {
        val edtTaskType=requireView().findViewById<EditText>(R.id.edt_task_type).asString()
        val edtDate=requireView().findViewById<EditText>(R.id.edt_date).asString()
        val edtPriority=requireView().findViewById<AppCompatTextView>(R.id.edt_priority).asString()
        val edtStatus=requireView().findViewById<AppCompatTextView>(R.id.edt_status).asString()
        val edtDesc=requireView().findViewById<EditText>(R.id.edt_description).asString()

        if(edtTaskType.isEmpty()){
            requireActivity().showToasty(getString(R.string.error_task_type), "2")
            requireView().findViewById<AppCompatEditText>(R.id.edt_task_type).requestFocus()
            return false
        } else   if(edtDate.isEmpty()){
            requireActivity().showToasty(getString(R.string.error_date), "2")
            requireView().findViewById<AppCompatEditText>(R.id.edt_date).requestFocus()
            return false
        }

        else if(time.isEmpty()){
            requireActivity().showToasty(getString(R.string.error_time), "2")
            requireView().findViewById<AppCompatEditText>(R.id.edt_time).requestFocus()
            return false
        }else if(edtPriority.isEmpty()){
            requireActivity().showToasty(getString(R.string.error_priority), "2")
            requireView().findViewById<AppCompatTextView>(R.id.edt_priority).requestFocus()
            return false
        }else if(edtStatus.isEmpty()){
            requireActivity().showToasty(getString(R.string.error_status), "2")
            requireView().findViewById<AppCompatTextView>(R.id.edt_status).requestFocus()
            return false
        }else if(edtDesc.isEmpty()){
            requireActivity().showToasty(getString(R.string.error_desc), "2")
            requireView().findViewById<AppCompatEditText>(R.id.edt_description).requestFocus()
            return false
        }else
        {
            return true
        }
    }

    /**
     * id is passed in so the retry path can resubmit with taskId.
     */
    fun callEditToDoListApi(id: String) {
        // The request map takes task type and description from the views but date, status,
        // priority and time from the fields, so a picker's stored value counts even if its view
        // text differs.
        if (validate()) {
            val map = mapOf("task_type" to requireView().findViewById<EditText>(R.id.edt_task_type).asString(),
                "date" to date1,
                "status" to status,
                "priority" to priority,
                "description" to requireView().findViewById<EditText>(R.id.edt_description).asString(),
                "time" to time,
                "id" to id)
            // The observer is attached after the request starts; LiveData hands a new observer the
            // latest value, so a state posted in between is still delivered.
            addToDoViewModel.addToDoList(map)
            setUpObserver()
        }

    }

    fun setUpObserver() {
        // Removing earlier observers keeps repeated submits and retries from reacting to each
        // state more than once.
        addToDoViewModel.addToDoResponse.removeObservers(viewLifecycleOwner)
        addToDoViewModel.addToDoResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    try {
                        // Any exception from showing the progress dialog is swallowed, so the
                        // request goes on without it.
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val data = it.data
                    requireActivity().showToasty(data?.message.toString(), "1")
                    // On success the dashboard restarts with "is_show" set to "true" and the
                    // current activity finishes, which also closes this fragment.
                    startActivity(Intent(requireActivity(), StDashboardActivity::class.java).putExtra("is_show","true"))
                     requireActivity().finish()

                }
                // An unauthorized reply clears all stored prefs, logs out through the view model
                // and sends the user to LoginActivity.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    // message!! throws if this state carries no message.
                    val message = it.message!!
                    requireActivity().showToasty(message, "2")
                    addToDoViewModel.logout()
                    requireActivity().also { it.startActivity(Intent(it, LoginActivity::class.java)) }
                    requireActivity().finish()
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message!!
                    requireActivity().showToasty(message, "2")

                }
                // The retry dialog appears only when the state has a message; its button calls
                // dismissLoader and submits again with the same taskId.
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { it1 ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.let {
                                it.text = it1
                            }
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.let {
                                it.text = requireActivity().getStr(R.string.retry)
                            }
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                callEditToDoListApi(taskId)
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
    }
    /**
     * Gives the UTC wall-clock time of a device-local Date in "HH:mm aa" form; the formatter's
     * zone sets the result, since changing the calendar's zone leaves the instant as it was. 15:30
     * on a device at UTC+05:30 gives "10:00 AM".
     */
    fun getLocalToUTCDate(date: Date): String{
        val calendar = Calendar.getInstance()
        calendar.time= date
        calendar.timeZone = TimeZone.getTimeZone("UTC")

        // Format of the date to be returned
        val dateFormatter = SimpleDateFormat("HH:mm aa")
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"))

        return dateFormatter.format(calendar.time)
    }
}
