/*
 * Shows a form where a student enters a goal, a reward, an achieve date and a time, and submits
 * them through AdGoalViewModel. The date and time pickers write their results into the fields
 * month, date and time, and addSmartGoal later reads date and time when it builds the request map.
 * Submission runs in order: validate checks the inputs, adGoal starts the request, and
 * setUpObserver turns each status into a progress dialog, a toast, navigation or a retry dialog.
 * onResume loads the stored user so the toolbar can show the profile image.
 */
package com.dradalor.ui.student.smart_goal

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.smart_goal.ViewModel.AdGoalViewModel
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.utils.KeyboardUtils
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
import com.cynenix.ui.base.BaseFragment
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.koin.android.viewmodel.ext.android.viewModel

class SmartGoalFragment : BaseFragment(R.layout.fragment_smart_goal) {

    /**
     * Resolved by Koin, and shared by onResume (user image), addSmartGoal (request) and
     * setUpObserver (response).
     */
    private val adGoalViewModel:AdGoalViewModel by viewModel()

    /**
     * The default instant for the time picker. setUi sets it to the next full hour, and each pick
     * overwrites it, so reopening the picker starts at the last chosen time.
     */
    lateinit var todayTime: Date
    /**
     * mYear, mMonth and mDay are set to today each time the date picker opens and are used only as
     * its starting selection.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    /**
     * month holds the zero-padded month, date the "year-month-day" string that is sent, and time
     * the "HH:mm" string that is sent. date and time stay empty until their pickers deliver a
     * value.
     */
    var month=""
    var date=""
    var timeZone=""
    var time=""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    override fun onResume() {
        super.onResume()
        adGoalViewModel.getUserFromPref()

        // Removing earlier observers first keeps repeated resumes from stacking several image
        // loads on the same view lifecycle.
        adGoalViewModel.user.removeObservers(viewLifecycleOwner)
        adGoalViewModel.user.observe(viewLifecycleOwner) { user ->
            Glide.with(this).load(user.profileImage).into(requireView().findViewById<ImageView>(R.id.img_profile))
        }

    }

    /**
     * Computes the default goal time and the time zone abbreviation, then wires all click handlers
     * and the keyboard listener. It needs the fragment view, so it runs from onViewCreated.
     */
    fun setUi(){


        val cal = Calendar.getInstance()
        // Rounds up to the next full hour. At 14:37 the 37 minutes are subtracted to get 14:00 and
        // then 60 are added to get 15:00. At 14:00 nothing is subtracted, so the result is 15:00.
        // Seconds are left as they are.
        val minutes = cal.get(Calendar.MINUTE) % 60

        //round down to nearest hour
        if (minutes > 0)
            cal.add(Calendar.MINUTE, -minutes)

        //add the hour
        cal.add(Calendar.MINUTE, 60)

        //start at the next full hour
        todayTime = cal.time
        // This runs after todayTime was taken from cal.time, which is a separate Date, so it does
        // not move todayTime.
        cal.add(Calendar.DAY_OF_YEAR, 1)
        val timeZone: TimeZone = TimeZone.getDefault()
        val timeZoneAbb: String = timeZone.getDisplayName(timeZone.inDaylightTime(Date()), TimeZone.SHORT)
        // Keeps only the first three characters of the short zone name, so "PST" stays "PST" and
        // "GMT+05:30" becomes "GMT".
        this.timeZone = timeZoneAbb.substring(0,3)



        requireView().findViewById<View>(R.id.tv_set_smart_goal).setSafeOnClickListener {
            val url = "http://www.learning-portal.example/goal"
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(i)
        }

        // The dialog must exist before any submit, because the observer shows and dismisses it.
        progressDialog = MyCustomProgressDialog(requireActivity())

        requireView().findViewById<View>(R.id.btn_submit).setSafeOnClickListener {

            addSmartGoal()

        }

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


        // Opens a date picker that starts at today. The chosen date is stored in date for the
        // request and shown in a readable form through setDataCraving.
        requireView().findViewById<AppCompatTextView>(R.id.edt_achieve).setOnClickListener {
            // Get Current Date
            val c = Calendar.getInstance()
            mYear = c.get(Calendar.YEAR)
            mMonth = c.get(Calendar.MONTH)
            mDay = c.get(Calendar.DAY_OF_MONTH)


            // Launch Date Picker Dialog
            val dpd = DatePickerDialog(
                requireActivity(),R.style.datepicker,
                { view, year, monthOfYear, dayOfMonth ->

                    if (((monthOfYear + 1).toString()).length == 1){
                        // Pads only the month: monthOfYear 2 becomes "03", 10 becomes "11". The
                        // day is not padded, so day 5 ends up as "-5".
                        month = "0"+ (monthOfYear + 1).toString()

                    }else{
                        month  = ""+(monthOfYear+ 1).toString()
                    }
                    date=year.toString()+"-"+month+"-"+dayOfMonth.toString()

                    setDataCraving(year.toString()+"-"+(month)+"-"+dayOfMonth.toString())

                },
                mYear,
                mMonth,
                mDay
            )
            dpd.show()
            // The buttons can be fetched only after show(), because the dialog creates them when
            // it is shown.
            dpd.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                .setTextColor(Color.parseColor("#FF8800"))
            dpd.getButton(DatePickerDialog.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor("#FF8800"))
        }



        // Opens a time-only picker in 5-minute steps. The choice updates todayTime, time and the
        // field text, all as 24-hour "HH:mm" in US locale.
        requireView().findViewById<AppCompatEditText>(R.id.edt_goal_time).setOnClickListener {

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
                    val dateString2 = format.format(date)

                    todayTime = date
                    time = dateString2
                    requireView().findViewById<AppCompatEditText>(R.id.edt_goal_time).setText(dateString2)
                }
                .display()


        }



        // Hides the dashboard bottom navigation while the soft keyboard is open and shows it again
        // when the keyboard closes. Any exception during registration is swallowed.
        try {

            KeyboardUtils.addKeyboardToggleListener(requireActivity(), object :
                KeyboardUtils.SoftKeyboardToggleListener {
                override fun onToggleSoftKeyboard(isVisible: Boolean) {
                    if (isVisible) {
                        gone(StDashboardActivity.bottomNavigationView)
                    } else {
                        visible(StDashboardActivity.bottomNavigationView)
                    }
                }

            })
        } catch (e: Exception) {

        }

    }

    /**
     * Parses a "yyyy-MM-dd" string and shows it as "d MMM yyyy" in the default locale. On a parse
     * failure the field text is left unchanged, and only the stack trace is printed.
     */
    fun setDataCraving(date2: String){

        val sdf = SimpleDateFormat("yyyy-MM-dd")
        try {
            val mDate = sdf.parse(date2)
            val dateformat = SimpleDateFormat("d MMM yyyy")
            var date = dateformat.format(mDate)

            requireView().findViewById<AppCompatTextView>(R.id.edt_achieve).text = date

            println("Date is: $mDate")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Swaps the content of frmContainer in the host activity for the given fragment, without
     * adding it to the back stack.
     */
    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager = requireActivity().supportFragmentManager
        fragmentManager.beginTransaction()
            .replace(R.id.frmContainer, fragment)
            .commit()
    }


    /**
     * Checks the goal, reward and date fields in that order. Only the first empty one gets a toast
     * and focus, and the method returns true only when all three hold text. The time field is not
     * checked.
     */
    private fun validate(): Boolean {
        val mDream = requireView().findViewById<View>(R.id.edt_goal_desc).asString()
        val mReward = requireView().findViewById<View>(R.id.edt_reward).asString()
        val mAchieve = requireView().findViewById<View>(R.id.edt_achieve).asString()


        when {
            mDream.isEmpty() -> {
                showToasty(requireActivity(), getString(R.string.error_heading), "2")
                requireView().findViewById<AppCompatEditText>(R.id.edt_goal_desc).requestFocus()
            }
            mReward.isEmpty() -> {
                showToasty(requireActivity(), getString(R.string.error_note), "2")
                requireView().findViewById<AppCompatEditText>(R.id.edt_reward).requestFocus()
            }

            mAchieve.isEmpty() -> {
                showToasty(requireActivity(), getString(R.string.error_date), "2")
                requireView().findViewById<AppCompatTextView>(R.id.edt_achieve).requestFocus()
            }
            else -> return true
        }

        return false
    }

    /**
     * Observes the add-goal result with the view lifecycle. It is registered from addSmartGoal
     * after each request starts.
     */
    fun setUpObserver(){

        adGoalViewModel.addGoalResponse.observe(viewLifecycleOwner, { it1 ->

            when (it1.status) {

                Status.LOADING -> {
                    hideKeyboard(requireActivity())
                    try {
                        progressDialog.show()
                    }catch (e:Exception){

                    }
                }

                // On success it returns to a fresh dashboard with is_show set to "true" and closes
                // the current activity.
                Status.SUCCESS -> {
                    progressDialog.dismiss()

                    showToasty(requireActivity(), it1.data?.message.toString(), "1")

                    startActivity(Intent(requireActivity(), StDashboardActivity::class.java).putExtra("is_show","true"))
                    requireActivity().finish()

                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(requireActivity(), it1.message!!, "2")

                }

                // On an unauthorized response it clears all stored preferences, logs out through
                // the view model, and sends the user to login, finishing this activity.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(requireActivity(), it1.message!!, "2")
                    adGoalViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }

                // The retry dialog appears only when the response carries a message. Retry calls
                // addSmartGoal again, which validates the inputs a second time.
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it1.message
                    message?.let { it ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it
                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.text = getStr(requireActivity(), R.string.retry)


                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.setSafeOnClickListener {
                                    dismissLoader()
                                    addSmartGoal()
                                }
                        }
                    }
                }
            }
        })
    }

    /**
     * Sends the request only if validate passes. goal_id "0" goes with every request, and date and
     * time come from the picker fields, not from the visible text.
     */
    fun addSmartGoal(){
        if (validate()){
            val param = mapOf("dream" to (requireView().findViewById<View>(R.id.edt_goal_desc).asString()),
                "reward" to (requireView().findViewById<View>(R.id.edt_reward).asString()),
                "achieve_date" to date,
                "time" to time,
                "goal_id" to "0")
            adGoalViewModel.adGoal(param)
            setUpObserver()
        }
    }


    /**
     * Only the zone used for formatting changes; the instant stays the same. Local 15:00 at UTC+2
     * therefore formats as "13:00 PM", since HH is 24-hour and aa still adds a marker.
     */
    fun getLocalToUTCDate(date: Date?): String? {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = date
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        val currentLocalTime = calendar.time
        val simpleDateFormat = SimpleDateFormat("HH:mm aa")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return simpleDateFormat.format(currentLocalTime)
    }

    /**
     * Converts a "dd-MM-yyyy" string to "yyyy-MM-dd". If parsing fails, it returns the empty
     * string it started with.
     */
    fun setDate_2(date2: String):String{
        var mDate = ""
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        try {
            val parsedDate = sdf.parse(date2)
            val dateformat = SimpleDateFormat("yyyy-MM-dd")
            mDate = dateformat.format(parsedDate)

            println("Date is: $parsedDate")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return mDate
    }
}
