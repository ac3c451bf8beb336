/*
 * A tutor creates a classroom on this screen by filling in a name, subject, link and description,
 * receiving a class token, adding users by mobile number and optionally attaching one notes file,
 * then submitting it all as a multipart request. Clicks call AddClassViewModel methods (getToken,
 * checkUser, addClass), and results come back through LiveData observers that setUpObserver
 * registers once per view lifecycle. Those observers fill the token field, grow the user list or
 * navigate away. idList and userList are kept index-aligned for onDeleteClick. filePath is written
 * by onActivityResult and read by addClass.
 */
package com.dradalor.ui.tutor.create_classroom

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.permission.PermissionStatus
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.tutor.create_classroom.ViewModel.AddClassViewModel
import com.dradalor.ui.tutor.institution.InstitutionFragment
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.utils.FilePath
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
import com.cynenix.ui.base.BaseFragment
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile

import java.io.File

import kotlinx.android.synthetic.main.dialog_common.*
import kotlinx.android.synthetic.main.fragment_create_class.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.koin.android.viewmodel.ext.android.viewModel

class CreateClassFragment : BaseFragment(R.layout.fragment_create_class), OnDeleteClick,
    PermissionStatus {
    /**
     * Resolved lazily through Koin the first time a method touches it, so one view model instance
     * serves every observer and request on this screen.
     */
    private val addClassViewModel: AddClassViewModel by viewModel()
    /**
     * Replaced with a fresh instance by setMobileAdapter each time a user is added, so code must
     * not hold on to an older reference.
     */
    lateinit var userAdapter: UserAdapter

    /**
     * Parallel to idList: index i in both lists describes the same added user, which is what lets
     * onDeleteClick remove by a single position.
     */
    var userList = arrayListOf<UserModel>()
    /**
     * User ids as strings; these become the user parts of the addClass request and also serve as
     * the duplicate check when adding.
     */
    var idList = arrayListOf<String>()

    /**
     * Rebuilt from idList on every submit, so it never carries ids left over from an earlier
     * attempt.
     */
    private val userPart: MutableList<RequestBody> = arrayListOf()
    var type = ""

    lateinit var context: Activity

    /**
     * The view lifecycle owner the observers are already attached to. It is compared by identity,
     * so repeated setUpObserver calls do not stack duplicate observers, while a recreated view
     * gets a fresh set.
     */
    private var observedOwner: LifecycleOwner? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the stored user each time the screen resumes, so a profile picture changed
        // elsewhere shows up on return.
        addClassViewModel.getUserFromPref()
        // Clears the previous observer first; without this, every resume would add one more
        // observer and load the image again.
        addClassViewModel.user.removeObservers(viewLifecycleOwner)
        addClassViewModel.user.observe(viewLifecycleOwner, {
            Glide.with(this).load(it.profileImage).into(img_profile)
        })
    }

    /**
     * Runs once per created view. It builds the progress dialog that all observers use, wires the
     * toolbar and form buttons, asks for a class token and attaches an empty user list.
     */
    fun setUi() {

        progressDialog = MyCustomProgressDialog(requireActivity())

        setSafeOnClickListener(img_menu) {
            // Closes the soft keyboard before opening the drawer. The cast requires the host
            // activity to be TutorDashboardActivity.
            hideKeyboard(requireActivity())
            (activity as TutorDashboardActivity).toggleDrawer()

        }
        setSafeOnClickListener(img_profile) {
            requireActivity().startActivity(Intent(requireActivity(), TutorProfileActivity::class.java))
        }

        setSafeOnClickListener(img_notification_toolbar) {
            requireActivity().startActivity(Intent(requireActivity(), TuNotificationActivity::class.java))
        }

        setSafeOnClickListener(btn_add_no) {
            hideKeyboard(requireActivity())
            checkUser()
        }

        setSafeOnClickListener(btn_add) {
            hideKeyboard(requireActivity())
            addClass()
        }

        setSafeOnClickListener(ll_notes)
        {
            // The picker opens only when both storage permissions are held; otherwise the
            // permission result callback opens it after the user grants them.
            if (checkPermission()) {
                val mIntent = Intent(requireActivity(), NormalFilePickActivity::class.java)
                mIntent.putExtra("MaxNumber", 1)
                mIntent.putExtra("Suffix", arrayOf("pdf", "csv", "txt"))
                // The chosen file comes back to onActivityResult under request code 1024.
                startActivityForResult(mIntent, 1024)
            } else {
                requestPermission()
            }
        }

        getToken()

        setMobileAdapter()

    }

    /**
     * Lets onRequestPermissionsResult recognise replies to requestPermission.
     */
    private val PERMISSION_REQUEST_CODE = 200

    private fun requestPermission() {
        requestPermissions(
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty()) {

                // The indices follow the order of the array in requestPermission: index 0 is read
                // access and index 1 is write access. The arrays are empty when the request is
                // cancelled, which the isNotEmpty check filters out.
                val readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED

                // Opens the same one-file picker as ll_notes only when both permissions were
                // granted; a denial does nothing here.
                if (readAccepted && writeAccepted) {
                    val mIntent = Intent(requireActivity(), NormalFilePickActivity::class.java)
                    mIntent.putExtra("MaxNumber", 1)
                    mIntent.putExtra("Suffix", arrayOf("csv", "pdf", "txt"))
                    startActivityForResult(mIntent, 1024)
                }
            }
        }
    }

    fun checkPermission(): Boolean {
        val readAccess = ContextCompat.checkSelfPermission(
            requireActivity(),
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val writeAccess = ContextCompat.checkSelfPermission(
            requireActivity(),
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // True only when read and write access are both granted; one missing permission is enough
        // to request both again.
        return readAccess == PackageManager.PERMISSION_GRANTED && writeAccess ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * The token comes back asynchronously in tokenResponse, which setUpObserver makes sure is
     * being observed.
     */
    internal fun getToken() {

        addClassViewModel.getToken()

        setUpObserver()
    }

    fun setUpObserver() {
        // Because getToken, checkUser and addClass all call this, the guard turns every call after
        // the first for the same view into a no-op.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        // Each of the three observers handles Status the same way. LOADING shows the dialog, ERROR
        // shows a toast, UNAUTHORIZED signs out, and NETWORK_ERROR offers a retry that repeats the
        // original action. They differ only in what SUCCESS does.
        addClassViewModel.tokenResponse.observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    try {
                        // Any exception from show is swallowed, so a loading event that arrives
                        // while the window cannot show a dialog does not crash the screen.
                        progressDialog.show()
                    } catch (e: Exception) {

                    }

                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()

                    // The token may contain "#", which addClass strips before sending.
                    edt_token.setText(resource.data?.data?.token)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    // Error toasts pass "2" as the last argument, and the success toast in
                    // addClassResponse passes "1".
                    showToasty(
                        requireActivity(),
                        resource.message!!, "2"
                    )
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored data is cleared and the view model logged out before LoginActivity
                    // starts. finish then closes this activity so Back cannot return to an
                    // unauthenticated screen.
                    Prefs.clearAllData(requireActivity())
                    showToasty(
                        requireActivity(),
                        resource.message!!, "2"
                    )
                    addClassViewModel.logout()

                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            LoginActivity::class.java
                        )
                    )
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()

                    // Without a message no retry dialog appears; return@Observer ends only this
                    // emission, and the observer stays registered.
                    val msg = resource.message ?: return@Observer
                    showDialogN(requireActivity(), R.layout.dialog_common) {
                        messageLTV?.text = msg
                        submitLBTN?.text = getStr(requireActivity(), R.string.retry)
                        submitLBTN?.let { button ->
                            setSafeOnClickListener(button) {
                                dismissLoader()
                                // Retries the token request. Its setUpObserver call finds the
                                // observers already in place.
                                getToken()
                            }
                        }
                    }
                }
            }
        })


        // On success, a looked-up user is appended unless its id is already in idList, so entering
        // the same number twice leaves one entry.
        addClassViewModel.checkUserResponse.observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {

                    }

                }
                Status.SUCCESS -> {
                    // The phone field is cleared on success even when the user turns out to be a
                    // duplicate.
                    edt_phone_no.text?.clear()
                    progressDialog.dismiss()

                    try {
                        if (!idList.contains(resource.data?.data?.userId.toString())) {
                            idList.add(resource.data?.data?.userId.toString())
                            userList.add(
                                UserModel(
                                    resource.data?.data?.userId.toString(),
                                    resource.data?.data?.name.toString(),
                                    resource.data?.data?.mobile.toString(),
                                    resource.data?.data?.profileImage.toString()
                                )
                            )
                            // A new adapter is attached and then filled with the whole userList.
                            // Any exception in this block is swallowed, and the list may then be
                            // only partly updated.
                            setMobileAdapter()
                            userAdapter.clear()
                            userAdapter.addAll(userList)
                        }
                        Log.e("idList", idList.toString())
                    } catch (e: Exception) {
                    }


                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(
                        requireActivity(),
                        resource.message!!, "2"
                    )
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(
                        requireActivity(),
                        resource.message!!, "2"
                    )
                    addClassViewModel.logout()

                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            LoginActivity::class.java
                        )
                    )
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()

                    val msg = resource.message ?: return@Observer
                    showDialogN(requireActivity(), R.layout.dialog_common) {
                        messageLTV?.text = msg
                        submitLBTN?.text = getStr(requireActivity(), R.string.retry)
                        submitLBTN?.let { button ->
                            setSafeOnClickListener(button) {
                                dismissLoader()
                                checkUser()
                            }
                        }
                    }
                }
            }
        })
        // On success, the server message is shown and InstitutionFragment replaces this screen on
        // the back stack. ERROR only hides the dialog without a toast.
        addClassViewModel.addClassResponse.observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {

                    }

                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    showToasty(requireActivity(), resource.data?.message!!, "1")
                    replaceFragment(InstitutionFragment())
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(
                        requireActivity(),
                        resource.message!!, "2"
                    )
                    addClassViewModel.logout()

                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            LoginActivity::class.java
                        )
                    )
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()

                    val msg = resource.message ?: return@Observer
                    showDialogN(requireActivity(), R.layout.dialog_common) {
                        messageLTV?.text = msg
                        submitLBTN?.text = getStr(requireActivity(), R.string.retry)
                        submitLBTN?.let { button ->
                            setSafeOnClickListener(button) {
                                dismissLoader()
                                addClass()
                            }
                        }
                    }
                }
            }
        })
    }

    private fun checkUser() {

        val map: Map<String, String>
        // Only the phone field is sent, unvalidated; the outcome arrives in checkUserResponse.
        map = mapOf(
            "mobile" to edt_phone_no.asString()
        )

        addClassViewModel.checkUser(map)

        setUpObserver()
    }

    /**
     * Removes the same position from both lists to keep them aligned. For example, idList [a, b,
     * c] with position 1 becomes [a, c], and userList loses its second model too.
     */
    override fun onDeleteClick(listPosition: Int) {
        idList.removeAt(listPosition)
        try {
            // A failure here is swallowed, after idList has already lost the entry.
            userList.removeAt(listPosition)
        } catch (e: Exception) {
        }
        userAdapter.notifyDataSetChanged()

        Log.e("idList", idList.toString())

        Log.e("idList", idList.toString())
    }

    /**
     * Passes this fragment as the OnDeleteClick listener. The safe calls on rv_mobile make the
     * attach a no-op when the view is absent.
     */
    fun setMobileAdapter() {
        userAdapter = UserAdapter(
            requireActivity(),
            this
        )
        val lm = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        rv_mobile?.layoutManager = lm
        rv_mobile?.adapter = userAdapter

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Result of NormalFilePickActivity. The paths of all returned files are joined into
            // filePath; with MaxNumber 1 that is a single path.
            1024 -> {
                if (resultCode == Activity.RESULT_OK) {

                    var filePath1 = ""

                    val list =
                        data!!.getParcelableArrayListExtra<NormalFile>("ResultPickFILE")
                    val sb = StringBuilder()
                    for (f in list!!) {
                        sb.append(f.path)
                    }
                    filePath = sb.toString()
                    // Keeps the text after the last "/", so
                    // "/storage/emulated/0/Download/notes.pdf" shows as "notes.pdf".
                    filePath1 = filePath.substring(filePath.lastIndexOf("/") + 1)
                    edt_notes_upload.setText(filePath1)
                    Log.e("filePath", filePath)
                }
            }

            // Resolves the returned Uri to a filesystem path through FilePath.getRealPath. If that
            // throws, filePath keeps its previous value, and the name shown is taken from whatever
            // filePath then holds.
            1, 22
            -> {
                if (resultCode == Activity.RESULT_OK) {

                    val selectedImageUri: Uri? = data?.data
                    val selectedPath1: String = selectedImageUri.toString()
                    val file = File(selectedPath1)
                    val absolutePath: String = file.absolutePath

                    var filePath1 = ""

                    try {
                        filePath = FilePath.getRealPath(selectedImageUri, requireActivity())
                    } catch (e: Exception) {
                    }

                    try {
                        filePath1 = filePath.substring(filePath.lastIndexOf("/") + 1)
                        edt_notes_upload.setText(filePath1)
                    } catch (e: Exception) {
                    }

                    Log.e("csvPath", filePath)

                }

            }

            // Result of the ACTION_GET_CONTENT picker started in allGranted. filePath is resolved
            // the same way as for codes 1 and 22, but the name shown comes from the content
            // provider.
            11 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val uri: Uri? = data?.data
                    val selectedPath1 = uri.toString()
                    val file = File(selectedPath1)
                    val absolutePath: String = file.absolutePath
                    var filePath1: String? = ""

                    try {
                        filePath = FilePath.getRealPath(uri, requireActivity())
                    } catch (e: Exception) {
                    }
                    Log.e("path", filePath)

                    // For content URIs, the display name from OpenableColumns is shown, because
                    // the URI text itself carries no readable file name.
                    if (selectedPath1.startsWith("content://")) {
                        var cursor: Cursor? = null
                        try {
                            cursor = requireActivity().contentResolver.query(
                                uri!!,
                                null,
                                null,
                                null,
                                null
                            )

                            if (cursor != null && cursor.moveToFirst()) {
                                val displayName = cursor.getString(
                                    cursor.getColumnIndex(
                                        OpenableColumns.DISPLAY_NAME
                                    )
                                )
                                filePath1 = displayName
                                edt_notes_upload.setText(filePath1)
                            }
                        } finally {
                            // Closed in finally so the cursor is released even if reading the
                            // column throws.
                            cursor?.close()
                        }
                    }
                    if (selectedPath1.startsWith("file://")) {
                        filePath1 = file.name
                    }
                }
            }
        }
    }

    override fun allGranted() {
        val intent = Intent()
        intent.action = Intent.ACTION_GET_CONTENT
        intent.type = "application/*"
        startActivityForResult(intent, 11)    }

    override fun onDenied() {
        // all denied
    }

    /**
     * Shown when storage access is permanently denied, with a message asking the user to allow
     * storage and an enable label on the action.
     */
    override fun foreverDenied() {
        SnackBar.show(
            requireActivity(),
            false,
            getStr1(requireActivity(), R.string.str_allow_storage),
            true,
            getStr1(requireActivity(), R.string.enable)
        ) {
        }
    }

    fun onBackPressed() {

        // Pops the top back stack entry of the activity's fragment manager.
        requireActivity().supportFragmentManager.popBackStack()

    }

    /**
     * Swaps the content of frmContainer and records the transaction, so Back returns to this
     * screen.
     */
    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager =
            requireActivity().supportFragmentManager
        val fragmentTransaction =
            fragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.frmContainer,
            fragment
        )
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**
     * Path of the chosen notes file. An empty string means no file was chosen, and addClass checks
     * exactly that.
     */
    var filePath = ""

    /**
     * After validation, the form becomes text parts, the chosen file a file part and idList the
     * user parts. One of four addClass overloads is then chosen by whether a file and any users
     * exist. For example, a file with no users calls addClass(map, file).
     */
    private fun addClass() {
        if (validate()) {

            val map: Map<String, RequestBody>

            // Link and token are sent even when empty; validate checks neither. The token loses
            // every "#", so "#AB12" is sent as "AB12".
            map = mapOf(
                "class_name" to edt_classroom_name.asString()
                    .createPartFromString(),
                "subject" to edt_subject.asString().createPartFromString(),
                "link" to edt_link.asString().createPartFromString(),
                "description" to edt_desc.asString().createPartFromString(),
                "token" to edt_token.asString().replace("#", "")
                    .createPartFromString()
            )

            // The file part is built even when filePath is empty, but it is passed on only in the
            // branches where filePath is non-empty.
            val file =
                prepareFilePart(
                    filePath,
                    "notes"
                )

            // Cleared before refilling, so pressing submit twice does not send each id twice.
            userPart.clear()

            idList.forEach {
                userPart.add(
                    it.createPartFromString()
                )
            }

            Log.e("classToken", edt_token.asString().replace("#", ""))

            // Both empty: only the text parts are sent. The next branches cover users without a
            // file, a file without users, and both.
            if (filePath == "" && idList.size == 0) {
                Log.i("==>APP", "addClass: ${userPart.size}")
                addClassViewModel.addClass(map, null)
                setUpObserver()
            } else if (filePath == "") {
                val emptyArray: ArrayList<RequestBody> = arrayListOf()
                addClassViewModel.addClass(map, null, userPart)
                setUpObserver()
            } else if (idList.size == 0) {
                addClassViewModel.addClass(map, file)
                setUpObserver()
            } else {
                addClassViewModel.addClass(map, file, userPart)
                setUpObserver()
            }
        }

    }

    /**
     * The form field name comes from fileName ("notes" here) and the uploaded name from the file's
     * last path segment.
     */
    private fun prepareFilePart(filePath: String, fileName: String): MultipartBody.Part {
        val file = File(filePath)

        // create RequestBody instance from file
        val requestFile =
            file.asRequestBody(
                "*/*".toMediaTypeOrNull()
            )

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(fileName, file.name, requestFile)
    }

    /**
     * Checks class name, subject and description in that order. The first empty field gets a toast
     * and focus, and false is returned; the later fields are not checked until that one is filled.
     */
    private fun validate(): Boolean {
        val className = edt_classroom_name.asString()
        val subject = edt_subject.asString()
        val desc = edt_desc.asString()
        return when {

            className.isEmpty() -> {
                showToasty(
                    requireActivity(),
                    getString(R.string.error_class_name), "2"
                )
                edt_classroom_name.requestFocus()
                false
            }


            subject.isEmpty() -> {
                showToasty(
                    requireActivity(),
                    getString(R.string.error_subject), "2"
                )
                edt_subject.requestFocus()
                false
            }

            desc.isEmpty() -> {
                showToasty(
                    requireActivity(),
                    getString(R.string.error_desc), "2"
                )
                edt_desc.requestFocus()
                false
            }

            else -> true
        }

    }

}
