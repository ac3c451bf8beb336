/*
 * Lets a tutor edit their profile. It fills four text fields and a photo from the user the view
 * model loads from preferences, lets the tutor pick a new photo after a permission check, and
 * uploads the fields as multipart parts. The edit button runs validate and then editProfile, which
 * calls the view model and attaches setUpObserver to react to each status of the response. The
 * media field is shared state: onActivityResult writes the picked image's path into it, and
 * editProfile reads it to decide whether to send an image part.
 */
package com.dradalor.ui.tutor.tutor_edit_profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.LoginResponse
import com.dradalor.enums.Status
import com.dradalor.permission.PermissionChecker
import com.dradalor.permission.PermissionStatus
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.st_edit_profile.ViewModel.EditProfileViewModel
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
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
import com.dradalor.utils.visible
import com.github.dhaval2404.imagepicker.ImagePicker
import com.cynenix.ui.base.BaseActivity
import java.io.File
import kotlin.collections.mapOf
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Implements PermissionStatus and passes itself to PermissionChecker, so the permission outcome
 * can arrive in allGranted, onDenied or foreverDenied.
 */
class EditProfileActivity : BaseActivity(), PermissionStatus {

    private val editProfileViewModel: EditProfileViewModel by viewModel()
    /**
     * Path of the picked image, empty until the picker returns RESULT_OK; while it stays empty
     * editProfile sends no image part.
     */
    var media = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setUi()
    }

    fun setUi() {
        // Created before any observer runs, because setUpObserver shows and dismisses this dialog
        // for every response status.
        progressDialog = MyCustomProgressDialog(this)
        setData()
        findViewById<AppCompatButton>(R.id.btn_edit_profile).setSafeOnClickListener {
            editProfile()
        }
        findViewById<RelativeLayout>(R.id.rl_profile).setSafeOnClickListener {
            // All three permissions are requested together, and the picker starts only from
            // allGranted.
            PermissionChecker(
                this, this, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            )
        }
        findViewById<ImageView>(R.id.img_back).setSafeOnClickListener {
            onBackPressed()
        }
    }

    fun setData() {
        // Loads the stored user into the user LiveData; LiveData replays its latest value to an
        // observer once the activity is started, so the fields still fill although the observer is
        // attached after this call.
        editProfileViewModel.getUserFromPref()
        editProfileViewModel.user.observe(this) { data ->
            Glide.with(this).load(data.profileImage)
                .into(findViewById(R.id.img_tutor_profile))
            findViewById<AppCompatEditText>(R.id.edt_tutor_name).setText(data.name)
            findViewById<AppCompatEditText>(R.id.edt_expertise).setText(data.expertise)
            findViewById<AppCompatEditText>(R.id.edt_institution_name).setText(data.institutionName)
            findViewById<AppCompatEditText>(R.id.edt_institution_desc).setText(data.institutionDescription)
        }
        // Shows the form straight away rather than waiting for the observer to deliver the user.
        findViewById<ConstraintLayout>(R.id.cs_tutor_edit_profile).visible()
    }

    /**
     * Back always opens TutorProfileActivity and finishes this screen instead of returning to
     * whatever screen came before it, then applies the slide animation.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, TutorProfileActivity::class.java))
        finish()
        overridePendingTransition(
            R.anim.slide_in_right, R.anim.slide_out_left
        )
    }

    /**
     * Wraps a file on disk as one form part with a wildcard media type: for example, a file ending
     * in IMG_1.jpg with fileName "profile_image" becomes field profile_image with upload name
     * IMG_1.jpg.
     */
    private fun prepareFilePart(filePath: String, fileName: String): MultipartBody.Part {
        val file = File(filePath)
        val requestBody = file.asRequestBody("*/*".toMediaTypeOrNull())

        return MultipartBody.Part.createFormData(
            fileName, file.name, requestBody
        )
    }

    fun editProfile() {
        if (validate()) {
            // Keys are the form field names sent to the view model; type is fixed to "tutor"
            // because this screen edits a tutor profile.
            val data = mapOf(
                "name" to findViewById<AppCompatEditText>(R.id.edt_tutor_name).asString().createPartFromString(),
                "institution_name" to findViewById<AppCompatEditText>(R.id.edt_institution_name).asString().createPartFromString(),
                "institution_description" to findViewById<AppCompatEditText>(R.id.edt_institution_desc).asString().createPartFromString(),
                "expertise" to findViewById<AppCompatEditText>(R.id.edt_expertise).asString().createPartFromString(),
                "type" to "tutor".createPartFromString()
            )
            val image = prepareFilePart(media, "profile_image")
            // An empty media path means no photo was picked in this session, so null is passed and
            // no image part goes out.
            if (media == "")
                editProfileViewModel.editProfile(data, null)
            else editProfileViewModel.editProfile(data, image)
            // Runs after every submission, including retries from the network error dialog.
            setUpObserver()
        }
    }

    fun setUpObserver() {
        // Clearing old observers first keeps one observer per submission; otherwise each retry
        // would add another, and one SUCCESS would start the profile screen once per observer.
        editProfileViewModel.editProfileResponse.removeObservers(this)
        editProfileViewModel.editProfileResponse.observe(this, Observer {
            it.let { resource ->
                when (resource.status) {
                    // On success, shows the returned message, opens the tutor profile and finishes
                    // this screen.
                    Status.SUCCESS -> {
                        progressDialog.dismiss()
                        val successMessage = resource.data?.message
                        showToasty(successMessage!!, "1")
                        startActivity(Intent(this, TutorProfileActivity::class.java))
                        finish()
                    }
                    Status.ERROR -> {
                        progressDialog.dismiss()
                        showToasty(resource.message!!, "2")
                    }
                    Status.NETWORK_ERROR -> {
                        progressDialog.dismiss()
                        // The retry dialog appears only when the resource carries a message.
                        resource.message?.let { msg ->
                            showDialogN(R.layout.dialog_common) {
                                findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                    msg
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                    getStr(R.string.retry)
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                    // Retry reruns editProfile, so the fields are validated again
                                    // and the same media path is reused.
                                    dismissLoader()
                                    editProfile()
                                }
                            }
                        }
                    }
                    Status.LOADING -> {
                        try {
                            // LOADING is the only status that shows the dialog; every other branch
                            // dismisses it.
                            progressDialog.show()
                        } catch (e: Exception) {
                        }
                    }
                    Status.UNAUTHORIZED -> {
                        progressDialog.dismiss()
                        // An unauthorized response clears the stored data and logs out through the
                        // view model before sending the user to login.
                        Prefs.clearAllData(this)
                        showToasty(resource.message!!, "2")
                        editProfileViewModel.logout()
                        val intent = Intent(this, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, so any result arriving with RESULT_OK is read as picker
        // output.
        when (resultCode) {
            Activity.RESULT_OK -> {
                // Stores the picked file's path for the next upload and previews it in the profile
                // image view.
                media = ImagePicker.getFile(data)!!.toString()
                val name = media.substring(media.lastIndexOf("/") + 1)
                val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath)
                Glide.with(this).load(media)
                    .into(findViewById(R.id.img_tutor_profile))
            }
            ImagePicker.RESULT_ERROR -> {
                // Shows the picker's error text as a short toast.
                Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDenied() {
    }

    override fun allGranted() {
        // Starts the picker with crop and compress enabled; the chosen file comes back through
        // onActivityResult.
        ImagePicker.with(this).crop().compress(500).start()
    }

    override fun foreverDenied() {
        // When permission is denied for good, the picker cannot start, so a snackbar shows the
        // storage message with an enable action.
        SnackBar.show(
            this,
            false,
            getStr1(R.string.str_allow_storage),
            true,
            getStr1(R.string.enable)
        ) {}
    }

    /**
     * Checks the four fields in screen order and stops at the first empty one, showing its error
     * and focusing it. Example: a filled name and an empty expertise give error_expertise, focus
     * on expertise and false, and the institution fields are not checked.
     */
    private fun validate(): Boolean {
        val name =
            findViewById<AppCompatEditText>(R.id.edt_tutor_name).asString()
        val expertise =
            findViewById<AppCompatEditText>(R.id.edt_expertise).asString()
        val name_institution =
            findViewById<AppCompatEditText>(R.id.edt_institution_name).asString()
        val description_institution =
            findViewById<AppCompatEditText>(R.id.edt_institution_desc).asString()

        // when (true) takes the first branch whose condition holds, which gives the
        // first-empty-field order above.
        when (true) { // return true only after all validation is successful
            name.isEmpty() -> {
                showToasty(getString(R.string.error_name), "2")
                findViewById<AppCompatEditText>(R.id.edt_tutor_name).requestFocus()
                return false
            }

            expertise.isEmpty() -> {
                showToasty(getString(R.string.error_expertise), "2")
                findViewById<AppCompatEditText>(R.id.edt_expertise).requestFocus()
                return false
            }

            name_institution.isEmpty() -> {
                showToasty(getString(R.string.error_institute_name), "2")
                findViewById<AppCompatEditText>(R.id.edt_institution_name).requestFocus()
                return false
            }

            description_institution.isEmpty() -> {
                showToasty(getString(R.string.error_institute_desc), "2")
                findViewById<AppCompatEditText>(R.id.edt_institution_desc).requestFocus()
                return false
            }
            else -> {}
        }
        return true
    }
}
