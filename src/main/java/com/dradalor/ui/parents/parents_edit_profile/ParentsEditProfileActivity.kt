/*
 * Lets a parent edit their name, mobile number and profile photo, and sends the changes as a
 * multipart request through EditProfileViewModel. On start it reads the stored user and fills the
 * form. Tapping the photo area requests storage and camera permissions, and allGranted then opens
 * the image picker. The picker's result in onActivityResult sets media and previews the picture.
 * The edit button validates the fields, builds string parts plus an optional file part, calls the
 * view model, and observes the response, whose status drives the progress dialog, toasts, a retry
 * dialog or navigation to the profile or login screen.
 */
package com.dradalor.ui.parents.parents_edit_profile

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.permission.PermissionChecker
import com.dradalor.permission.PermissionStatus
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.parents_profile.ParentsProfileActivity
import com.dradalor.ui.student.st_edit_profile.ViewModel.EditProfileViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.SnackBar
import com.dradalor.utils.asString
import com.dradalor.utils.createPartFromString
import com.dradalor.utils.getStr
import com.dradalor.utils.getStr1
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.github.dhaval2404.imagepicker.ImagePicker
import com.cynenix.ui.base.BaseActivity

import java.io.File

import kotlinx.android.synthetic.main.activity_parents_edit_profile.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.koin.android.viewmodel.ext.android.viewModel

class ParentsEditProfileActivity : BaseActivity(), PermissionStatus {

    /**
     * Path of the image picked in onActivityResult; while it stays empty, editProfile sends no
     * file part, so the server receives only name, mobile and type.
     */
    var media: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parents_edit_profile)

        setUi()

    }

    fun setUi() {

        // The dialog must exist before any response status reaches setUpObserver, which calls show
        // or dismiss on it.
        progressDialog = MyCustomProgressDialog(this)

        setData()

        // This activity is passed as the PermissionStatus callback, so the outcome arrives in
        // allGranted, onDenied or foreverDenied.
        rl_pa_profile.setSafeOnClickListener {
            PermissionChecker(
                this, this, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            )
        }

        img_back.setSafeOnClickListener {
            onBackPressed()
        }

        btn_edit.setSafeOnClickListener {
            editProfile()
        }
    }

    /**
     * getUserFromPref fills the user LiveData, and the observer rebinds the image, name and mobile
     * fields on every emission.
     */
    fun setData() {
        editProfileViewModel.getUserFromPref()
        editProfileViewModel.user.observe(this, Observer {
            Glide.with(this).load(it.profileImage).into(img_parent_profile)
            edt_name.setText(it.name)
            edt_phone_no.setText(it.mobile)
        })
    }

    /**
     * Koin's viewModel() delegate is lazy, so the instance is resolved on first use in setData,
     * after setContentView.
     */
    private val editProfileViewModel: EditProfileViewModel by viewModel()

    /**
     * Back explicitly starts ParentsProfileActivity and finishes this screen rather than popping
     * the back stack.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, ParentsProfileActivity::class.java))
        finish()
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * The part gets a wildcard media type and uses the file's own name as its filename; the file's
     * contents are streamed only when the request body is written.
     */
    private fun prepareFilePart(partName: String, fileUri: String): MultipartBody.Part {
        val file = File(fileUri)
        val requestFile = file.asRequestBody("*/*".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData(partName, file.name, requestFile)
    }

    fun editProfile() {

        if (validate()) {
            val map = mapOf(
                "name" to edt_name.asString().createPartFromString(),
                "mobile" to edt_phone_no.asString().createPartFromString(),
                "type" to "parent".createPartFromString()
            )

            // The part is built from media in either case but is passed only when media holds a
            // path.
            val img = prepareFilePart("profile_image", media)

            if (media == "") {
                editProfileViewModel.editProfile(map, null)
            } else {
                editProfileViewModel.editProfile(map, img)
            }

            // Registers the observer that turns the view model's response statuses into UI updates
            // for this submission.
            setUpObserver()
        }

    }


    fun setUpObserver() {

        editProfileViewModel.editProfileResponse.observe(this, Observer {

            when (it.status) {
                Status.LOADING -> {
                    // Any exception from showing the dialog is swallowed, so a LOADING update
                    // cannot crash the screen.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Throughout this screen, "1" is passed for the success toast and "2" for
                    // error toasts.
                    showToasty(this, it.data?.message!!, "1")


                    startActivity(Intent(this, ParentsProfileActivity::class.java))
                    finish()

                }
                Status.ERROR -> {
                    progressDialog.dismiss()

                    showToasty(this, it.message!!, "2")
                }

                // When the session is rejected, stored prefs are cleared, the view model logs out,
                // and the login screen replaces this one.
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
                    val errorMes = it.message
                    // The retry dialog appears only when a message exists; a null message just
                    // dismisses the progress dialog.
                    if (errorMes != null) {
                        showDialogN(this, R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)
                                ?.apply {
                                    text = errorMes
                                }

                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.apply {
                                    text = getStr(
                                        this@ParentsEditProfileActivity,
                                        R.string.retry
                                    )
                                }

                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.setSafeOnClickListener {
                                    // Retrying runs editProfile again, which revalidates the
                                    // current field values and resubmits them.
                                    dismissLoader()
                                    editProfile()
                                }
                        }

                    }
                }
            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (resultCode) {
            Activity.RESULT_OK -> {
                // On RESULT_OK the picker's file is asserted non-null; its path becomes media and
                // is previewed below.
                val filePath = ImagePicker.getFile(data)!!  // Gives you path of the resized File

                media = filePath.toString()
                val fileName = media.substring(media.lastIndexOf("/") + 1)

                val file = File(
                    this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath
                )

                Glide.with(this).load(media).into(img_parent_profile)
            }
            // A picker failure shows the picker's error text as a short toast.
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Runs only after every requested permission is granted; the chosen file comes back through
     * onActivityResult.
     */
    override fun allGranted() {
        ImagePicker.with(this)
            .crop()                    //Crop image(Optional)
            .compress(500)            //Final image size will be less than 500 KB(Optional)
            .start()
    }

    override fun onDenied() {
    }

    /**
     * For permanently denied permissions, shows a snackbar with the storage-permission message and
     * an enable action.
     */
    override fun foreverDenied() {
        SnackBar.show(this,
            false,
            getStr1(this, R.string.str_allow_storage),
            true,
            getStr1(this, R.string.enable)) {
        }
    }


    /**
     * Checks the name first and then the mobile number, stopping at the first empty one with an
     * error toast and focus on that field. Only emptiness is checked, so a mobile value such as
     * "abc" passes.
     */
    private fun validate(): Boolean {

        val uname = edt_name.asString()
        val mobileNo = edt_phone_no.asString()

        val validateName = uname.length != 0
        if (!validateName) {
            showToasty(this, getString(R.string.error_name), "2")
            edt_name.requestFocus()
            return false
        }

        val validateMobile = mobileNo.length != 0
        if (!validateMobile) {
            showToasty(this, getString(R.string.error_mobile_no), "2")
            edt_phone_no.requestFocus()
            return false
        }


        return true
    }

}
