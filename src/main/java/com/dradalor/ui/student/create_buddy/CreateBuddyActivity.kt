/*
 * Builds a screen where a student names and describes a buddy group, picks invite and upload
 * rules, optionally chooses a group image and adds members by phone number before submitting the
 * group. Each typed number goes to the view model through checkUser, and a successful lookup
 * appends the member to two parallel lists, idList and userList, which feed UserAdapter.
 * Submitting runs validate and then one of two view-model calls, chosen by whether filePath holds
 * a picked image. Both request LiveData streams are observed once, through setUpObserver, which
 * maps each status to a progress dialog, toast, retry dialog, logout or navigation.
 */
package com.dradalor.ui.student.create_buddy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.permission.PermissionChecker
import com.dradalor.permission.PermissionStatus
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.create_buddy.ViewModel.CreateBuddyViewModel
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.ui.tutor.create_classroom.ContactAdapter
import com.dradalor.ui.tutor.create_classroom.OnDeleteClick
import com.dradalor.ui.tutor.create_classroom.UserAdapter
import com.dradalor.ui.tutor.create_classroom.UserModel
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
import com.dradalor.utils.start2
import com.github.dhaval2404.imagepicker.ImagePicker
import com.cynenix.ui.base.BaseActivity
import java.io.File
import kotlinx.android.synthetic.main.activity_create_buddy.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The activity passes itself to UserAdapter and PermissionChecker as their listener, so row
 * deletes arrive in onDeleteClick and permission outcomes arrive in allGranted, foreverDenied or
 * onDenied.
 */
class CreateBuddyActivity : BaseActivity(), OnDeleteClick, PermissionStatus {
    lateinit var userAdapter: UserAdapter
    private val createBuddyViewModel: CreateBuddyViewModel by viewModel()
    /**
     * userList and idList are kept index-aligned: entry i in both describes the same member, and
     * onDeleteClick removes the same index from each.
     */
    var userList = ArrayList<UserModel>()
    var idList = ArrayList<String>()
    /**
     * Stays empty until an option is tapped; the admin option sets "0" and the public option sets
     * "1", and uploadStatus follows the same scheme.
     */
    var inviteStatus = ""
    var uploadStatus = ""
    /**
     * An empty value means no group image was chosen, which makes createBuddyGroup take the
     * request without an image; onActivityResult fills it after a successful pick.
     */
    var filePath = ""
    /**
     * Reused across submits and cleared before each refill, so a retry does not send the member
     * ids twice.
     */
    private val userPart = ArrayList<RequestBody>()
    /**
     * Set on the first call to setUpObserver so that repeated lookups and submits do not register
     * duplicate observers.
     */
    private var observersSet = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_buddy)

        setUi()
    }

    override fun onResume() {
        super.onResume()
        createBuddyViewModel.getUserFromPref()
        // Removing earlier observers first stops each return to the screen from adding another
        // observer that would reload the avatar again.
        createBuddyViewModel.user.removeObservers(this)
        createBuddyViewModel.user.observe(this, { data ->
            Glide.with(this).load(data.profileImage).into(img_profile)
        })
    }


    fun setUi() {
        progressDialog = MyCustomProgressDialog(this)
        // This ContactAdapter is replaced by UserAdapter when setMobileAdapter runs at the end of
        // setUi.
        rv_mobile.adapter = ContactAdapter(this)

        img_menu.setSafeOnClickListener {
            this.hideKeyboard()
            onBackPressed()
        }
        img_profile.setSafeOnClickListener {
            startActivity(Intent(this, StProfileActivity::class.java))
        }
        // Camera and storage access are requested before the image picker opens; the picker only
        // starts from allGranted.
        rl_grp_profile.setSafeOnClickListener {
            val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            PermissionChecker(this, this, permissions)
        }
        btn_create_grp.setSafeOnClickListener {
            createBuddyGroup()
        }
        btn_add_user.setSafeOnClickListener {
            // Members are added one at a time, so checking for exactly 20 stops the list at 20
            // entries.
            if (idList.size == 20)
                showToasty(this, "You can add Maximum 20 members", "2")
            else {
                this.hideKeyboard()
                checkUser()
            }
        }
        setMobileAdapter()
        setRadioBtn()
    }

    /**
     * Each option has three tappable views (row, label and radio button) that do the same work:
     * they check one button of the pair, uncheck the other and record the matching status, so
     * exactly one option of each pair ends up selected.
     */
    fun setRadioBtn() {
        ll_admin.setSafeOnClickListener {
            rb_admin.isChecked = true
            rb_public.isChecked = false
            inviteStatus = "0"
        }
        ll_public.setSafeOnClickListener {
            rb_public.isChecked = true
            rb_admin.isChecked = false
            inviteStatus = "1"
        }

        edt_admin.setSafeOnClickListener {
            rb_admin.isChecked = true
            rb_public.isChecked = false
            inviteStatus = "0"
        }
        edt_public.setSafeOnClickListener {
            rb_public.isChecked = true
            rb_admin.isChecked = false
            inviteStatus = "1"
        }

        rb_admin.setSafeOnClickListener {
            rb_admin.isChecked = true
            rb_public.isChecked = false
            inviteStatus = "0"
        }
        rb_public.setSafeOnClickListener {
            rb_public.isChecked = true
            rb_admin.isChecked = false
            inviteStatus = "1"
        }
        ll_admin_upload.setSafeOnClickListener {
            rb_admin_upload.isChecked = true
            rb_public_upload.isChecked = false
            uploadStatus = "0"
        }
        ll_public_upload.setSafeOnClickListener {
            rb_public_upload.isChecked = true
            rb_admin_upload.isChecked = false
            uploadStatus = "1"
        }

        tv_admin_upload.setSafeOnClickListener {
            rb_admin_upload.isChecked = true
            rb_public_upload.isChecked = false
            uploadStatus = "0"
        }
        tv_public_upload.setSafeOnClickListener {
            rb_public_upload.isChecked = true
            rb_admin_upload.isChecked = false
            uploadStatus = "1"
        }

        rb_admin_upload.setSafeOnClickListener {
            rb_admin_upload.isChecked = true
            rb_public_upload.isChecked = false
            uploadStatus = "0"
        }
        rb_public_upload.setSafeOnClickListener {
            rb_public_upload.isChecked = true
            rb_admin_upload.isChecked = false
            uploadStatus = "1"
        }


    }

    fun setMobileAdapter() {
        userAdapter = UserAdapter(this, this)
        // Runs again after every successful lookup, creating a fresh adapter that is then refilled
        // from the whole userList.
        val linearLayoutManager1 = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_mobile?.layoutManager = linearLayoutManager1
        rv_mobile?.adapter = userAdapter
    }


    /**
     * Sends the typed number with type "student"; the result is handled by the checkUserResponse
     * observer rather than returned here.
     */
    private fun checkUser() {
        val map = mutableMapOf(
            "mobile" to edt_phone_no_buddy.asString(),
            "type" to "student"
        )
        createBuddyViewModel.checkUser(map)
        setUpObserver()
    }


    private fun prepareFilePart(
        partImage: String,
        partName: String,
    ): MultipartBody.Part {
        // Wraps the file at partImage with a wildcard media type; for example "/pics/a.jpg" with
        // "group_profile" becomes a form field named group_profile with the filename a.jpg.
        val imageFile = File(partImage)
        // create RequestBody instance from file
        val requestFile: RequestBody = imageFile.asRequestBody("*/*".toMediaTypeOrNull())


        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(
            partName,
            imageFile.name,
            requestFile
        )
    }

    private fun createBuddyGroup() {
        // Without an image the fields go as plain strings and the ids as a plain list; with an
        // image every field, the file and each id are sent as multipart parts.
        if (filePath == "") {
            if (validate()) {
                val map = mutableMapOf(
                    "group_name" to edt_exam.asString(),
                    "description" to edt_grp_desc.asString(),
                    "invite_status" to inviteStatus,
                    "upload_status" to uploadStatus
                )
                prepareFilePart(filePath, "group_profile")
                userPart.clear()
                idList.map { it }.forEach {
                    userPart.add(it.createPartFromString())
                }
                createBuddyViewModel.createBuddyGroupWithoutImg(map, idList)
                setUpObserver()
            }
        } else {
            if (validate()) {
                val map = mapOf(
                    "group_name" to edt_exam.asString().createPartFromString(),
                    "description" to edt_grp_desc.asString().createPartFromString(),
                    "invite_status" to inviteStatus.createPartFromString(),
                    "upload_status" to uploadStatus.createPartFromString()
                )
                val groupProfile = prepareFilePart(filePath, "group_profile")
                // Each id is converted to its own part so the image request carries one part per
                // member.
                userPart.clear()
                idList.map { it }.forEach {
                    userPart.add(it.createPartFromString())
                }
                createBuddyViewModel.createBuddyGroup(map, groupProfile, userPart)
                setUpObserver()
            }
        }
    }

    override fun onBackPressed() {
        // super is not called; the slide transition is set and then the activity finishes itself.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    override fun onDeleteClick(listPosition: Int) {
        // The position comes from the adapter row, which matches the index in idList because both
        // lists are appended together.
        idList.removeAt(listPosition)
        try {
            userList.removeAt(listPosition)
        } catch (e: java.lang.Exception) {
        }


        userAdapter.notifyDataSetChanged()
        Log.e("idList", idList.toString())
    }

    fun setUpObserver() {
        // Both streams stay observed for the activity's lifetime, so later requests reuse these
        // observers.
        if (observersSet) return
        observersSet = true
        createBuddyViewModel.checkUserResponse.observe(this, { it ->
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {

                    }

                }
                Status.SUCCESS -> {
                    // The number field is cleared only on success, so a network retry re-sends the
                    // same number that was typed.
                    edt_phone_no_buddy.text?.clear()
                    progressDialog.dismiss()
                    var checkUserResponse = it.data
                    // If the response, its data or the id is null, the safe-call chain yields the
                    // string "null", which is then deduplicated like any other id.
                    val userId = checkUserResponse?.data?.userId.toString()
                    // A number that was already added produces no change, which keeps each member
                    // in idList only once.
                    if (!idList.contains(userId)) {
                        idList.add(userId)
                        val name = checkUserResponse?.data?.name.toString()
                        val mobile = checkUserResponse?.data?.mobile.toString()
                        val profileImage = checkUserResponse?.data?.profileImage.toString()
                        userList.add(UserModel(userId, name, mobile, profileImage))
                        setMobileAdapter()
                        userAdapter.clear()
                        userAdapter.addAll(userList)

                    }


                    Log.e("idList", idList.toString())


                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(this, it.message!!, "2")
                }
                // An unauthorized reply clears stored preferences, logs out through the view model
                // and replaces this screen with LoginActivity.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(this, it.message!!, "2")
                    createBuddyViewModel.logout()
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()

                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // The retry dialog appears only when a message is present; without one, the
                    // status just dismisses the progress dialog.
                    it.message?.let { it1 ->
                        showDialogN(this, R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)
                                ?.run {
                                    text = it1
                                }
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.run {
                                text = getStr(R.string.retry)
                                setSafeOnClickListener {
                                    dismissLoader()
                                    // Retrying repeats the lookup with whatever number is
                                    // currently in the field.
                                    checkUser()

                                }
                            }

                        }


                    }

                }
            }

        })

        createBuddyViewModel.createBuddyResponse.observe(this, { it ->
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {

                    }

                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // On success the dashboard opens with "chat" and this screen finishes, so back
                    // does not return to the form.
                    start2(
                        this,
                        StDashboardActivity.getStartIntent(this, "chat")
                    )
                    finish()

                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(this, it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(this, it.message!!, "2")
                    createBuddyViewModel.logout()
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()

                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { it1 ->
                        showDialogN(this, R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)
                                ?.run {
                                    text = it1
                                }
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.run {
                                text = getStr(R.string.retry)
                                setSafeOnClickListener {
                                    dismissLoader()
                                    // Retrying re-runs validation and rebuilds the request from
                                    // the current form state, including any image picked since.
                                    createBuddyGroup()

                                }
                            }

                        }


                    }

                }
            }

        })


    }

    /**
     * The checks run in order (name, description, invite option, upload option), and only the
     * first failure shows its toast and moves focus.
     */
    private fun validate(): Boolean {
        val groupName = edt_exam.asString()
        val groupDescription = edt_grp_desc.asString()
        return if (groupName.isEmpty()) {
            showToasty(this, getString(R.string.error_grp_name), "2")
            edt_exam.requestFocus()
            false

        } else if (groupDescription.isEmpty()) {
            showToasty(this, getString(R.string.error_grp_desc), "2")
            edt_grp_desc.requestFocus()
            false

        } else if (!rb_admin.isChecked && !rb_public.isChecked) {
            showToasty(this, getString(R.string.error_member_invite), "2")
            edt_grp_desc.requestFocus()
            false

        } else if (!rb_admin_upload.isChecked && !rb_public_upload.isChecked) {
            showToasty(this, getString(R.string.error_upload), "2")
            edt_grp_desc.requestFocus()

            false

        } else {
            true
        }

    }


    override fun allGranted() {
        // Opens the picker with cropping and compression; the chosen file comes back through
        // onActivityResult.
        ImagePicker.with(this)
            .crop().compress(500)
            .start()
    }

    override fun foreverDenied() {
        SnackBar.show(
            this,
            false,
            getStr1(R.string.str_allow_storage),
            true,
            getStr1(R.string.enable)) {

        }
    }

    override fun onDenied() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result is matched on resultCode alone, so any returning activity result with
        // RESULT_OK is read as a picked image.
        when (resultCode) {
            Activity.RESULT_OK -> {
                val file: File = ImagePicker.getFile(data)!!
                // Storing the path here switches the next submit to the request that includes the
                // image.
                filePath = file.toString()
                val path: String = filePath
                val lastindex: Int = path.lastIndexOf("/")
                val substring = path.substring(lastindex + 1)
                val mediaStorageDir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath)
                Glide.with(this).load(filePath).into(img_grp_profile)
            }
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
