/*
 * Lets a student edit their profile: name, date of birth, standard and an optional new profile
 * image. On start, setUi fills the fields from the stored user, registers observers on the view
 * model's two response streams, and requests the standard list. When that list arrives, it builds
 * a selection dialog whose clicks come back through onStdClick. Submitting validates the fields,
 * sends a multipart request, and lets the editProfileResponse observer drive the loader, toasts,
 * retry dialog and navigation. The fields stdId and media hold the chosen standard and the picked
 * image path between these steps, and dialog holds the selection dialog.
 */
package com.dradalor.ui.student.st_edit_profile

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.StdResponse
import com.dradalor.enums.Status
import com.dradalor.permission.PermissionChecker
import com.dradalor.permission.PermissionStatus
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.sign_up.OnStdClick
import com.dradalor.ui.sign_up.StdAdapter
import com.dradalor.ui.student.st_edit_profile.ViewModel.EditProfileViewModel
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.SnackBar
import com.dradalor.utils.asString
import com.dradalor.utils.createPartFromString
import com.dradalor.utils.getStr
import com.dradalor.utils.getStr1
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.github.dhaval2404.imagepicker.ImagePicker
import com.cynenix.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_st_edit_profile.*
import kotlinx.android.synthetic.main.dialog_common.*

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Implements PermissionStatus so the permission check can call back into allGranted, foreverDenied
 * or onDenied, and OnStdClick so the standard list adapter can report a selection.
 */
class StEditProfileActivity : BaseActivity(), PermissionStatus,OnStdClick {

    private val editProfileViewModel: EditProfileViewModel by viewModel()
    /**
     * Rebuilt each time a standard list succeeds, so it always reflects the latest list.
     */
    lateinit var stdAdapter: StdAdapter
    /**
     * Only assigned in showStdDialog, which is why the standard field's click checks isInitialized
     * before showing it.
     */
    lateinit var dialog: Dialog
    /**
     * Empty means no new image was picked. onActivityResult sets it to the picked file's path, and
     * editProfile uses it to decide whether to attach a file part.
     */
    var media = ""
    /**
     * Two-digit month string built by the date picker callback.
     */
    var month = ""
    /**
     * Sent as the "standard" part. It is set from the loaded user and replaced when a standard is
     * chosen in the dialog.
     */
    var stdId = ""

    /**
     * Seeded with today's date each time the date field is tapped, so the picker opens on today.
     */
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_st_edit_profile)
        setUi()
    }

    /**
     * progressDialog is created before setUpObserver because both observers call
     * progressDialog.show and dismiss.
     */
    fun setUi() {
        progressDialog = MyCustomProgressDialog(this)
        setData()
        setUpObserver()
        // The list request only builds the dialog on success and does not show it; tapping the
        // standard field later shows it.
        getStdList()

        btn_edit_profile.setSafeOnClickListener {
            editProfile()
        }
        rl_profile.setSafeOnClickListener {
            val permissions = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            )
            // This activity is passed as the PermissionStatus listener, and its allGranted
            // callback starts the image picker.
            PermissionChecker(this, this, permissions)
        }
        img_back.setSafeOnClickListener {
            onBackPressed()
        }

        edt_std.setSafeOnClickListener {
            // If no list has loaded yet, it requests one instead; the dialog then appears only on
            // a later tap.
            if (::dialog.isInitialized) dialog.show() else getStdList()
        }

        edt_dob.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Get Current Date
                val c = Calendar.getInstance()
                mYear = c.get(Calendar.YEAR)
                mMonth = c.get(Calendar.MONTH)
                mDay = c.get(Calendar.DAY_OF_MONTH)
                val datePickerDialog = DatePickerDialog(this@StEditProfileActivity, R.style.datepicker,
                        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                            month = if (((monthOfYear + 1).toString() + "").length == 1) "0" + (monthOfYear + 1) else (monthOfYear + 1).toString() + ""
                            edt_dob.setText("$dayOfMonth-$month-$year")


                        }, mYear, mMonth, mDay)
                // Caps the picker at the current moment, so a future birth date cannot be chosen.
                datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
                datePickerDialog.show()
                datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#FF8800"))
                datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF8800"))
            }
        })


    }


    fun setData() {
        editProfileViewModel.getUserFromPref()
        editProfileViewModel.user.observe(this, Observer {
            Glide.with(this).load(it.profileImage).into(img_student_profile)
            edt_name.setText(it.name)
            // A null dob becomes the string "null", which fails to parse in setDate and leaves the
            // field unchanged.
            setDate("${it.dob}")
            edt_std.setText(it.standard)
            stdId = "${it.standardId}"

        })
        // The form is made visible right away, without waiting for the user observer to fire.
        cs_edit_profile.visible()
    }

    /**
     * Converts a yyyy-MM-dd string to dd-MM-yyyy for display, for example "2010-03-05" becomes
     * "05-03-2010". On a ParseException, the stack trace is printed and the date field is not
     * changed.
     */
    fun setDate(date2: String) {
        var sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        try {
            var dt: Date = sdf.parse(date2)

            var sdf_ar: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
            val date: String = sdf_ar.format(dt)
            edt_dob.setText(date)
            println("Date is: " + dt)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Back always opens StProfileActivity and finishes this screen, rather than returning to
     * whatever screen was below.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, StProfileActivity::class.java))
        finish()
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    private fun prepareFilePart(filePath: String, fileName: String): MultipartBody.Part {
        val file = File(filePath)
        val requestFile: RequestBody = file.asRequestBody("*/*".toMediaTypeOrNull())

        return MultipartBody.Part.createFormData(fileName, file.name, requestFile)
    }


    /**
     * Runs only when validate passes. The dob is sent exactly as shown in the field, so it is in
     * day-month-year order.
     */
    internal fun editProfile() {
        if (validate()) {
            val map = mapOf(
                    "name" to edt_name.asString().createPartFromString(),
                    "dob" to edt_dob.asString().createPartFromString(),
                    "standard" to stdId.toString().createPartFromString(),
                    "type" to "student".createPartFromString()
            )
            var mediaPart1: MultipartBody.Part? = null
            if (media != "") {
                mediaPart1 = prepareFilePart(media, "profile_image")
            }

            // With no picked image, a null part is passed, so the request carries only the text
            // fields.
            if (media == "")
                editProfileViewModel.editProfile(map, null)
            else
                editProfileViewModel.editProfile(map, mediaPart1)
        }
    }


    fun setUpObserver() {
        editProfileViewModel.editProfileResponse.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    // Any exception from showing the loader is swallowed, so the status handling
                    // goes on regardless.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // The !! on the message throws if a successful response carries no message.
                    showToasty(this, it.data?.message!!, "1")
                    startActivity(Intent(this, StProfileActivity::class.java))
                    finish()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(this, it.message!!, "2")
                }

                // An unauthorized response clears stored preferences, logs out through the view
                // model and sends the user to LoginActivity, finishing this screen.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(this, it.message!!, "2")
                    editProfileViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        showDialogN(R.layout.dialog_common) {
                            messageLTV?.let {
                                it.text = message
                            }
                            submitLBTN?.text = getStr(this@StEditProfileActivity, R.string.retry)
                            submitLBTN?.let {
                                it.setSafeOnClickListener {
                                    dismissLoader()
                                    editProfile()
                                }
                            }
                        }
                    }
                }
            }
        })

        editProfileViewModel.stdResponse.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    // Hides the keyboard while the standard list loads, since a dialog follows.
                    hideKeyboard(this)
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // The !! throws if the success payload has no data list.
                    showStdDialog(it.data?.data!!)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(this, it.message!!, "2")
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(this, it.message!!, "2")
                    editProfileViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        showDialogN(R.layout.dialog_common) {
                            messageLTV?.let {
                                it.text = message
                            }
                            submitLBTN?.text = getStr(this@StEditProfileActivity, R.string.retry)
                            submitLBTN?.let {
                                it.setSafeOnClickListener {
                                    dismissLoader()
                                    // Retry re-requests the standard list rather than the profile
                                    // update.
                                    getStdList()
                                }
                            }
                        }
                    }

                }
            }
        })
    }

    override fun onDenied() {
    }

    /**
     * Only RESULT_OK and ImagePicker.RESULT_ERROR are handled; any other result code, such as a
     * cancel, changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                // Stores the picked file's path for editProfile to upload; the !! throws if the
                // picker returned no file.
                media = ImagePicker.getFile(data)!!.toString()

                val mediaId = media.substring(media.lastIndexOf("/") + 1)
                val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath)
                // Previews the picked image in place of the current profile picture.
                Glide.with(this).load(media).into(img_student_profile)
            }
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            }
        }
    }


    override fun allGranted() {
        // Opens the picker with cropping enabled and passes 500 to the library's compress option
        // for the result.
        ImagePicker.with(this)
                .crop() //Crop image(Optional)
                .compress(500)
                .start()
    }


    /**
     * The snackbar's action lambda is empty, so tapping its button does nothing beyond what
     * SnackBar.show does on its own.
     */
    override fun foreverDenied() {
        SnackBar.show(this, false, getStr1(this, R.string.str_allow_storage), true, getStr1(this, R.string.enable)) {
        }
    }


    /**
     * Creates a new dialog each time and replaces the dialog field, but does not show it; the
     * standard field's click does that.
     */
    fun showStdDialog(data: List<StdResponse.Data>) {
        dialog = Dialog(this);
        dialog.setContentView(R.layout.dialog_std);
// set background for dialog
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
// set layout for dialog
        val params: WindowManager.LayoutParams = WindowManager.LayoutParams()
        // Copies the window's current attributes, then overrides width, height and gravity so the
        // dialog spans the full width and is centered.
        params.copyFrom(dialog.getWindow()!!.getAttributes())
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog.getWindow()!!.setAttributes(params)
        val img_close = dialog.findViewById(R.id.img_close) as ImageView
        val rvStd = dialog.findViewById(R.id.rvStd) as RecyclerView
        // The activity is passed as the OnStdClick listener, so taps on list items arrive in
        // onStdClick.
        stdAdapter= StdAdapter(this,data,this)
        rvStd.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        rvStd.setAdapter(stdAdapter)

        img_close.setSafeOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Called from the adapter inside the dialog, so dialog is always initialized by the time this
     * runs. The parameter stdId shadows the field, which is why the field is set through this.
     */
    override fun onStdClick(listposition: Int, title: String, stdId: String) {
        edt_std.setText(title)
        this.stdId = stdId
        dialog.dismiss()
    }

    internal fun getStdList() {
        editProfileViewModel.getStdList()
    }

    /**
     * Checks the name, then the standard, then the date of birth, and stops at the first empty
     * one, showing its error and focusing that field. For example, with a name filled in and both
     * the standard and date empty, only the standard error appears.
     */
    private fun validate(): Boolean {

        val name = edt_name.asString()
        val std = edt_std.asString()
        val dob = edt_dob.asString()

        return when {
            name.isEmpty() -> {
                showToasty(this, getString(R.string.error_name), "2")
                edt_name.requestFocus()
                false
            }

            std.isEmpty() -> {
                showToasty(this, getString(R.string.error_stanadrd), "2")
                edt_std.requestFocus()
                false
            }

            dob.isEmpty() -> {
                showToasty(this, getString(R.string.error_dob), "2")
                edt_dob.requestFocus()
                false
            }


            else -> {
                true
            }
        }
    }
}
