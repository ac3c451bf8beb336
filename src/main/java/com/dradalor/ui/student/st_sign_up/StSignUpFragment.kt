/*
 * Completes a student's sign-up: it loads a list of standards into a pick-list dialog, lets the
 * user choose a date of birth no later than today, and submits both with fields from the stored
 * user and a push token. setUi wires the views and starts the standards request and the token
 * fetch, while onResume reloads the stored user, whose observer in onViewCreated loads the profile
 * image. Both network calls go through the view model, and setUpObserver registers one observer
 * per response that drives the progress dialog, toasts, retry dialogs, logout and, on success, the
 * move to the dashboard.
 */
package com.dradalor.ui.student.st_sign_up

import android.annotation.SuppressLint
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
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.StdResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.sign_up.OnStdClick
import com.dradalor.ui.sign_up.StdAdapter
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.ui.student.st_sign_up.ViewModel.StSignUpViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.asString
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.start2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.cynenix.ui.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_st_sign_up.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.util.Calendar

class StSignUpFragment :
    BaseFragment(R.layout.fragment_st_sign_up),
    OnStdClick {

    companion object {
        /**
         * Set to "true" each time the views are set up and to "false" once sign-up succeeds; as a
         * companion field it is shared by every instance.
         */
        var isLogout = ""
    }

    lateinit var stdAdapter: StdAdapter
    lateinit var dialog: Dialog
    private val signUpViewModel by viewModel<StSignUpViewModel>()
    /**
     * Today's date, read again each time the date field is tapped and used as the picker's
     * starting value, so the picker never reopens on the last chosen date.
     */
    private var mDay = 0
    private var mMonth = 0
    private var mYear = 0
    /**
     * Two-digit month from the last date picked, reused when the field text is built.
     */
    var month: String = ""
    /**
     * Push token; it stays empty until the messaging token task succeeds and is sent as it stands
     * with the sign-up request.
     */
    var token: String = ""

    var type: String = ""
    /**
     * Id of the standard chosen in the list dialog; validate checks the field text, not this
     * value.
     */
    var stdId: String = ""


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUi()
        // Each user value from the view model reloads the profile image; onResume asks the view
        // model to load that user from preferences.
        signUpViewModel.getUser().observe(viewLifecycleOwner) {

            Glide.with(this)
                .load(it.profileImage)
                .into(img_profile)

        }
    }

    fun setUi() {
        progressDialog = MyCustomProgressDialog(requireActivity())

        getStdList()

        // The token arrives asynchronously; on failure the exception is logged and token keeps its
        // previous value.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(
                OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.i("SEO", "Token Failed==>", task.exception)
                        return@OnCompleteListener
                    }
                    token = task.result.toString()
                    Log.i("Push", "Token received")


                })

        isLogout = "true"

        img_menu.setSafeOnClickListener {

            requireActivity().hideKeyboard()
            (activity as StDashboardActivity).toggleDrawer()
        }

        img_profile.setSafeOnClickListener {

            // Nothing happens until a user has been loaded. The type check is case-sensitive, so
            // only an exact "student" opens the profile; any other type gets a sign-up prompt
            // instead.
            signUpViewModel.getUser().value?.let {

                if (it.type.equals("student", false))
                    requireActivity().startActivity(Intent(requireActivity(), StProfileActivity::class.java))
                else {
                    requireActivity().showToasty("Please Sign Up", "2")
                }
            }

        }

        edt_std.setSafeOnClickListener {
            // dialog is assigned only by showStdDialog, so until the standard list has loaded
            // the tap asks for the list again.
            if (::dialog.isInitialized) dialog.show() else getStdList()
        }

        btn_submit.setSafeOnClickListener {
            callSignUpApi()
        }


        edt_dob.setOnClickListener {


            // Get Current Date
            val c = Calendar.getInstance()
            mYear = c[Calendar.YEAR]
            mMonth = c[Calendar.MONTH]
            mDay = c[Calendar.DAY_OF_MONTH]


            val datePickerDialog = DatePickerDialog(
                requireActivity(),
                R.style.datepicker,
                { view, year, monthOfYear, dayOfMonth ->

                    // picker months are zero-based; shown as two digits
                    val monthNumber = monthOfYear + 1

                    // Pads single-digit months: picking 5 March 2010 gives monthOfYear 2,
                    // monthNumber 3, month "03", and the field shows "5-03-2010"; the day and year
                    // are not padded.
                    month = if ("$monthNumber".length == 1) {
                        "0$monthNumber"
                    } else {
                        "$monthNumber"
                    }


                    edt_dob.setText("$dayOfMonth-$month-$year")

                }, mYear, mMonth, mDay
            )


            // Makes today the latest selectable day, so no future birth date can be picked.
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis()

            datePickerDialog.show()
            // The buttons are fetched after show(), since an alert dialog creates them when it is
            // shown.
            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(Color.parseColor("#FF8800"))
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor("#FF8800"))

        }

    }

    override fun onResume() {
        super.onResume()

        signUpViewModel.getUserFromPref()



    }

    fun setUpObserver() {
        // Only the sign-up observer is checked, but both observers are added in the same pass, so
        // this one check keeps repeated calls from getStdList and callSignUpApi from adding
        // duplicate observers for either response.
        if (signUpViewModel.getSignUpResponse().hasObservers()) return
        signUpViewModel.getSignUpResponse().observe(viewLifecycleOwner) {

            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    // Any exception from showing the progress dialog is swallowed so the observer
                    // carries on.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.data?.message.toString(), "1")
                    isLogout = "false"
                    // Stores the returned user type; if the response carries no data this writes
                    // the text "null".
                    Prefs.setValue(requireActivity(), "user_type", it.data?.data?.type.toString())
                    requireActivity().start2(
                        StDashboardActivity.getStartIntent(
                            requireActivity(),
                            "true"
                        ), true
                    )
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()

                    // A network error with no message shows no retry dialog; the progress dialog
                    // has still been dismissed.
                    val msg = it.message ?: return@observe
                    requireActivity().showDialogN(R.layout.dialog_common) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)?.apply {
                            text = msg
                        }
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                            text = requireActivity().getStr(R.string.retry)
                        }
                        // Retry resends the whole sign-up, which re-runs validate against the
                        // current field values.
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                            dismissLoader()

                            callSignUpApi()

                        }
                    }


                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // An unauthorized reply clears all stored preferences, logs out through the
                    // view model and replaces this screen with the login activity.
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    signUpViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()

                }


            }


        }

        signUpViewModel.getStdResponse().observe(viewLifecycleOwner) {


            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()


                    // Builds the pick-list dialog but does not show it; it appears on the next tap
                    // of the standard field. A success with no data throws here.
                    showStdDialog(it.data?.data!!)


                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()

                    val msg = it.message ?: return@observe
                    requireActivity().showDialogN(R.layout.dialog_common) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)?.apply {
                            text = msg
                        }
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                            text = requireActivity().getStr(R.string.retry)
                        }
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                            dismissLoader()

                            // Retry requests the standard list again, which goes back through this
                            // same observer.
                            getStdList()

                        }
                    }


                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    signUpViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()

                }


            }


        }
    }

    //region Validate
    private fun validate(): Boolean {


        val dob = edt_dob.asString()
        val std = edt_std.asString()


        // Date of birth is checked before standard, so only the first empty field gets its error
        // toast.
        return when {


            dob.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_dob), "2")

                false
            }
            std.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_std), "2")

                false
            }


            else -> {

                true
            }
        }
    }
    //endregion


    @SuppressLint("CheckResult")
    internal fun callSignUpApi() {
        if (validate()) {
            // The request is built from the stored user, so the stored name, mobile, id and
            // referral code come from the saved user; a null field is sent as the text "null".
            signUpViewModel.getUser().value?.let {
                val data = mapOf(
                    "name" to it.name.toString(),
                    "type" to "student",
                    "mobile" to it.mobile.toString(),
                    "dob" to edt_dob.asString(),
                    "standard" to stdId,
                    "user_id" to it.id.toString(),
                    "referral_code" to it.referralCode.toString(),
                    "eDeviceType" to "android",
                    "vPushToken" to token
                )

                signUpViewModel.signup(data)

            }
            // Observers are registered even when no user is loaded and nothing was sent; the guard
            // in setUpObserver keeps this from adding duplicates.
            setUpObserver()
        }
    }

    //region Std Dialog
    fun showStdDialog(data: List<StdResponse.Data>) {
        // Each successful list load replaces the previous dialog and adapter, so a tap on the
        // field shows the newest list.
        dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_std)
        val window = dialog.window!!
        // With a transparent window background and a full-width, content-height, centred window,
        // the dialog layout's own shape is what shows.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams


        val imgClose = dialog.findViewById<View>(R.id.imgClose) as ImageView
        val rvStd = dialog.findViewById<View>(R.id.rvStd) as RecyclerView


        rvStd.also {
            // This fragment is passed as the row listener, so a tap on a row reaches onStdClick.
            stdAdapter = StdAdapter(requireActivity(), data, this)
            it.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
            it.adapter = stdAdapter
        }




        imgClose.setSafeOnClickListener { dialog.dismiss() }
    }

    override fun onStdClick(listposition: Int, title: String, id: String) {
        // The title fills the field that validate checks and the id goes into the request; dialog
        // is already set here because rows only exist inside it.
        edt_std.setText(title)
        stdId = id

        dialog.dismiss()
    }
    //endregion

    internal fun getStdList() {
        // Starts the request first, then makes sure the observer that builds the dialog is
        // registered.
        signUpViewModel.getStdList()
        setUpObserver()
    }

}
