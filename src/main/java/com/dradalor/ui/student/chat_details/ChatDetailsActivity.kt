/*
 * Shows one group's chat thread, loads its messages through ChatDetailViewModel, and sends text,
 * image or file messages to it. onCreate calls setUi, which reads the group from the intent
 * extras, wires the buttons and, unless groupId is "0", fetches the thread through
 * callChatDetailApi; setUpObserver attaches the two response observers only once and they stay for
 * later requests. After a successful send, and whenever a "chat" local broadcast arrives while the
 * screen is resumed, the thread is fetched again with isShow set to false, so no progress dialog
 * appears. Attachments take this path: chooseOptionDialog sets type, a picker returns through
 * onActivityResult, which sets filePath and calls sendMsg.
 */
package com.dradalor.ui.student.chat_details

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ChatDetailResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.SendMsgResponse
import com.dradalor.enums.Status
import com.dradalor.permission.PermissionChecker
import com.dradalor.permission.PermissionStatus
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.chat_details.ViewModel.ChatDetailViewModel
import com.dradalor.ui.student.group_info.GroupInfoActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.utils.AppConstants
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.Resource
import com.dradalor.utils.SnackBar
import com.dradalor.utils.asString
import com.dradalor.utils.createPartFromString
import com.dradalor.utils.getStr
import com.dradalor.utils.getStr1
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.start2
import com.dradalor.utils.visible
import com.github.dhaval2404.imagepicker.ImagePicker
import com.cynenix.ui.base.BaseActivity
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile
import de.hdodenhof.circleimageview.CircleImageView
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.File
import java.util.LinkedList
import java.util.Queue

/**
 * Implements PermissionStatus so the PermissionChecker started from the image option reports back
 * through allGranted, onDenied and foreverDenied.
 */
class ChatDetailsActivity : BaseActivity(), PermissionStatus {

    private val chatDetailViewModel: ChatDetailViewModel by viewModel()

    /**
     * Filled from the intent extras in setUi and replaced by the group id from each successful
     * send response; a missing extra becomes the text "null" through toString().
     */
    var groupId = ""
    var groupName = ""
    var isAdmin = ""
    /**
     * Path of the picked image or file; sendMsg uploads it only while type is "image" or "file".
     */
    var filePath = ""
    private val userPart: List<RequestBody?> = ArrayList()
    /**
     * Either "", "image" or "file"; set by the attach dialog and reset to "" after a successful
     * send, so later text messages go out without the old attachment.
     */
    var type = ""
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * One-shot flag: when false, the next LOADING, SUCCESS, ERROR or NETWORK_ERROR only sets it
     * back to true and skips the progress dialog. Because LOADING already resets it, the SUCCESS
     * that follows takes the dismiss branch.
     */
    var isShow = true
    var groupProfile = ""
    var userId = ""
    private var messageQueue: Queue<ChatDetailResponse.Data?> = LinkedList()
    /**
     * Guards setUpObserver so repeated fetches and sends do not register duplicate observers on
     * the same LiveData.
     */
    private var observersAttached = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_details)
        setUi()
    }

    fun setUi() {
        // userId stays "" until this observer receives the user; the SUCCESS handler compares it
        // with the group admin.
        chatDetailViewModel.user.observe(
            this
        ) { user: LoginResponse.Data ->
            userId = user.id.toString()
            Log.e("userId", userId)
        }
        // Created before any request so the LOADING state has a dialog to show.
        progressDialog = MyCustomProgressDialog(this)

        if (intent.extras != null) {
            groupId = intent.extras!!.getString(GROUP_ID).toString()
            groupName = intent.extras!!.getString(GROUP_NAME).toString()
            isAdmin = intent.extras!!.getString(IS_ADMIN).toString()
            groupProfile = intent.extras!!.getString(GROUP_PROFILE).toString()
        }
        findViewById<ImageView>(R.id.img_back).setSafeOnClickListener {
            onBackPressed()
        }
        findViewById<LinearLayout>(R.id.ll_grp).setSafeOnClickListener {
            start2(GroupInfoActivity.getStartIntent(this, groupId))
        }
        findViewById<ImageView>(R.id.img_send).setSafeOnClickListener {
            if (validate()) {
                sendMsg()
            }
        }
        findViewById<ImageView>(R.id.img_attach).setSafeOnClickListener {
            chooseOptionDialog()
        }
        // A groupId of "0" skips the initial fetch and leaves the shared open-thread value
        // untouched.
        if (groupId!="0") {
            // Records the thread on screen in a shared global; the send observer overwrites it
            // with the id returned by the server.
            AppConstants.OPEND_THREAD = groupId
            callChatDetailApi(groupId)
        }
    }

    /**
     * Back always returns to the dashboard with "chat" instead of popping the stack, then finishes
     * this screen.
     */
    override fun onBackPressed() {
        start2(StDashboardActivity.getStartIntent(this, "chat"))
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    /**
     * Uses the parameter rather than the groupId field, so a broadcast for another group fetches
     * that group without changing groupId.
     */
    fun callChatDetailApi(groupId: String) {
        val map = mapOf("group_id" to groupId)
        chatDetailViewModel.getChatDetail(map)
        setUpObserver()
    }

    fun setUpObserver() {
        if (observersAttached) return
        observersAttached = true
        chatDetailViewModel.chatDetailResponse
            .observe(this, Observer { response: Resource<ChatDetailResponse?> ->
                when (response.status) {
                    // isShow == false marks a silent refresh without the progress dialog
                    Status.LOADING -> if (!isShow) {
                        isShow = true
                    } else {
                        progressDialog.show()
                    }
                    Status.SUCCESS -> {
                        if (!isShow) {
                            isShow = true
                        } else {
                            progressDialog.dismiss()
                        }

                        // Attach button rule: uploadStatus "1" shows it for everyone; otherwise it
                        // shows only when userId equals groupAdmin. Example: uploadStatus "0",
                        // userId "7", groupAdmin "7" shows it; with groupAdmin "9" it is hidden.
                        if (response.data?.data?.groupDetail?.uploadStatus.toString() == "1") {
                            findViewById<ImageView>(R.id.img_attach).visible()
                        } else {
                            if (userId == response.data?.data?.groupDetail?.groupAdmin) {
                                findViewById<ImageView>(R.id.img_attach).visible()
                            } else {
                                findViewById<ImageView>(R.id.img_attach).gone()
                            }
                        }
                        findViewById<AppCompatTextView>(R.id.tv_group_name).text = response.data?.data?.groupDetail?.groupName.toString()
                        Glide.with(this)
                            .load(response.data?.data?.groupDetail?.profile.toString())
                            .into(findViewById<CircleImageView>(R.id.img_profile))

                        // The !! requires the chat list to be present; null entries are dropped
                        // before the list reaches the adapter.
                        setRvChatDetail(response.data?.data?.chat!!.filterNotNull())

                    }
                    Status.ERROR -> {
                        if (!isShow) {
                            isShow = true
                        } else {
                            progressDialog.dismiss()
                        }
                        showToasty(response.message!!, "2")
                    }

                    // An expired session clears stored prefs, logs out in the view model, opens
                    // login and finishes this screen.
                    Status.UNAUTHORIZED -> {
                        progressDialog.dismiss()
                        Prefs.clearAllData(this)
                        showToasty(response.message!!, "2")
                        chatDetailViewModel.logout()
                        startActivity(Intent(this, LoginActivity::class.java))
                        this.finish()
                    }

                    // Retry reads the groupId field at click time, so it refetches whichever group
                    // is current then.
                    Status.NETWORK_ERROR -> {
                        if (!isShow) {
                            isShow = true
                        } else {
                            progressDialog.dismiss()
                        }
                        val message = response.message
                        if (message != null)
                            showDialogN(R.layout.dialog_common)
                            {
                                findViewById<AppCompatTextView>(R.id.messageLTV)?.apply {
                                    text = message
                                }
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                                    text = this@ChatDetailsActivity.getStr(R.string.retry)
                                }
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                                    setSafeOnClickListener {
                                        dismissLoader()
                                        callChatDetailApi(groupId)
                                    }
                                }

                            }
                    }

                }
            })

        chatDetailViewModel.sendMsgResponse
            .observe(this, Observer { response: Resource<SendMsgResponse?> ->
                when (response.status) {
                    // Clears the input, drops the attachment type and refreshes silently; the id
                    // from the response becomes the current group id before the refetch.
                    Status.SUCCESS -> {
                        findViewById<EditText>(R.id.edt_msg).text.clear()
                        type = ""
                        isShow = false
                        AppConstants.OPEND_THREAD=response
                            .data?.data?.groupId.toString()
                        groupId=AppConstants.OPEND_THREAD
                        callChatDetailApi(groupId)

                    }
                    // Unlike the detail observer, send errors do not touch the progress dialog,
                    // and LOADING falls into the empty else branch.
                    Status.ERROR -> {
                        showToasty(response.message!!, "2")
                    }


                    Status.UNAUTHORIZED -> {
                        progressDialog.dismiss()
                        Prefs.clearAllData(this)
                        showToasty(response.message!!, "2")
                        chatDetailViewModel.logout()
                        startActivity(Intent(this, LoginActivity::class.java))
                        this.finish()
                    }

                    // Retry calls sendMsg again, so it resends the current text and, if type is
                    // still set, the current filePath.
                    Status.NETWORK_ERROR -> {
                        val message = response.message
                        if (message != null)
                            showDialogN(R.layout.dialog_common)
                            {
                                findViewById<AppCompatTextView>(R.id.messageLTV)?.apply {
                                    text = message
                                }
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                                    text = this@ChatDetailsActivity.getStr(R.string.retry)
                                }
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                                    setSafeOnClickListener {
                                        dismissLoader()
                                        sendMsg()
                                    }
                                }

                            }
                    }
                    else -> {}
                }
            })
    }

    /**
     * Makes the chat area visible and builds the adapter once the user is known, passing the
     * user's id to ChatMsgAdapter. An empty list leaves any earlier adapter in place.
     */
    fun setRvChatDetail(list: List<ChatDetailResponse.Data.Chat>) {
        findViewById<ConstraintLayout>(R.id.cs_chat_details).visible()
        chatDetailViewModel.user.observe(
            this
        ) { user: LoginResponse.Data ->
            if (list.size > 0) {
                // reverseLayout is true, so item 0 of the list is drawn at the bottom of the
                // screen.
                val layoutManager = LinearLayoutManager(
                    this,
                    RecyclerView.VERTICAL, true
                )
                findViewById<RecyclerView>(R.id.rv_msg)?.layoutManager = layoutManager
                findViewById<RecyclerView>(R.id.rv_msg).scrollToPosition(list.size)
                findViewById<RecyclerView>(R.id.rv_msg).adapter =
                    ChatMsgAdapter(this, list, user.id.toString())

            }
        }
    }

    /**
     * Only blank text is rejected here; sends started from onActivityResult call sendMsg directly
     * and skip this check.
     */
    private fun validate(): Boolean {
        if (findViewById<EditText>(R.id.edt_msg).asString().length == 0) {
            showToasty(getString(R.string.error_msg), "2")
            findViewById<EditText>(R.id.edt_msg).requestFocus()
            return false
        }
        return true
    }

    /**
     * Both branches send group_id and the current text as string parts; the file part is added
     * only for "image" or "file" and is otherwise passed as null.
     */
    fun sendMsg() {
        if (type == "image" || type == "file") {
            // "document" becomes the multipart field name for the uploaded file.
            val documentPart = prepareFilePart(filePath.toString(), "document")
            val map =
                mapOf<String, RequestBody>(
                    "group_id" to createPartFromString(groupId.toString()),
                    "message" to createPartFromString((findViewById<EditText>(R.id.edt_msg)).asString())
                )
            chatDetailViewModel.sendMsg(map, documentPart)
        }else{
            val map =
                mapOf<String, RequestBody>(
                    "group_id" to createPartFromString(groupId.toString()),
                    "message" to createPartFromString((findViewById<EditText>(R.id.edt_msg)).asString())
                )
            chatDetailViewModel.sendMsg(map, null)

        }
        // Observers are attached on the first request and kept for later ones.
        setUpObserver()
    }

    /**
     * Wraps the file with a wildcard media type; the form field is named by fileName and the
     * upload filename is the file's own name. Example: "/x/report.pdf" with "document" gives field
     * "document", filename "report.pdf".
     */
    private fun prepareFilePart(filePath: String, fileName: String): MultipartBody.Part {
        val file = File(filePath)

        // create RequestBody instance from file
        val requestFile: RequestBody = file.asRequestBody("*/*".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData(fileName, file.name, requestFile)
    }

    /**
     * Both storage permissions are requested together under request code 200; the result arrives
     * in onRequestPermissionsResult.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()) {
            // Result indexes follow the request array order: index 0 is write, index 1 is read.
            val write: Boolean = grantResults[0] == PackageManager.PERMISSION_GRANTED
            val read: Boolean = grantResults[1] == PackageManager.PERMISSION_GRANTED
            // Opens the same one-file picker as the dialog path, limited to csv, pdf and txt,
            // under request code 1024.
            if (read && write) {
                // Permission Granted
                val i = Intent(this, NormalFilePickActivity::class.java)
                i.putExtra("MaxNumber", 1)
                i.putExtra("Suffix", arrayOf("csv", "pdf", "txt"))
                startActivityForResult(i, 1024)
            }
        }
    }

    /**
     * True only when both read and write storage are already granted.
     */
    fun checkPermission(): Boolean {
        val rPermission: Int = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val wPermission: Int = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return rPermission == PackageManager.PERMISSION_GRANTED && wPermission == PackageManager.PERMISSION_GRANTED

    }

    /**
     * Non-cancelable, full-width dialog; each option dismisses it before starting its picker, and
     * the close icon dismisses it without changing type.
     */
    private fun chooseOptionDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_choose_img)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val wlp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        wlp.copyFrom(dialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        wlp.gravity = Gravity.CENTER
        dialog.window!!.attributes = wlp
        val llImg: LinearLayout = dialog.findViewById(R.id.ll_img)
        val llPdf: LinearLayout = dialog.findViewById(R.id.ll_pdf)

        val imgClose = dialog.findViewById<ImageView>(R.id.img_close);
        imgClose.setOnClickListener {
            dialog.dismiss()
        }
        // The file option picks directly when storage is granted, otherwise requests it and
        // continues in onRequestPermissionsResult.
        llPdf.setOnClickListener {
            type = "file"
            dialog.dismiss()
            if (checkPermission()) {
                val i = Intent(this, NormalFilePickActivity::class.java)
                i.putExtra("MaxNumber", 1)
                i.putExtra("Suffix", arrayOf("csv", "pdf", "txt"))
                startActivityForResult(i, 1024)
            } else {
                requestPermission()
            }
        }

        // The image option asks for storage and camera through PermissionChecker, which answers
        // through the PermissionStatus callbacks below.
        llImg.setOnClickListener {
            type = "image"
            dialog.dismiss()
            PermissionChecker(
                this,
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }
        dialog.show()

    }


    /**
     * Starts a cropping, compressing image picker; its result comes back to onActivityResult.
     */
    override fun allGranted() {

        ImagePicker.with(this)
            .crop()
            .compress(500)
            .start()

    }

    /**
     * A plain denial does nothing; the user can tap attach again.
     */
    override fun onDenied() {

    }

    /**
     * Shown when the permission can no longer be requested through the dialog, pointing the user
     * at enabling storage access.
     */
    override fun foreverDenied() {
        SnackBar.show(
            this, false,
            getStr1(R.string.str_allow_storage),
            true, getStr1(R.string.enable)
        ) {}
    }

    /**
     * The first block runs for every RESULT_OK whatever the request code; when ImagePicker.getFile
     * yields null the !! throws and the empty catch swallows it, so the 1024 branch below still
     * runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val file: File = ImagePicker.getFile(data)!!
                    filePath = file.toString()

                    var path: File = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
                    if (filePath != "")
                        sendMsg()
                }
                ImagePicker.RESULT_ERROR -> {
                    Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {

        }

        // Paths are appended with no separator; the picker was asked for at most one file.
        if (requestCode == 1024 && resultCode == RESULT_OK) {
            val list: ArrayList<NormalFile> =
                data!!.getParcelableArrayListExtra<NormalFile>("ResultPickFILE")!!
            var stringBuilder = StringBuilder()
            for (file in list) {
                stringBuilder.append("${file.path}")
            }
            filePath = stringBuilder.toString()
            sendMsg()
            Log.e("filePath", filePath.toString())
        }

    }

    /**
     * The receiver is active only between onResume and onPause, so broadcasts while the screen is
     * in the background cause no refetch.
     */
    override fun onResume() {
        super.onResume()
        AppConstants.ISCHAT_ACTVITY_OPEN = true
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(broadCastChat, IntentFilter("chat"))
    }

    /**
     * ISCHAT_ACTVITY_OPEN is a shared global that is true only while this screen is resumed.
     */
    override fun onPause() {
        super.onPause()
        AppConstants.ISCHAT_ACTVITY_OPEN = false
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastChat)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keeps the shared flag false once the screen is gone.
        AppConstants.ISCHAT_ACTVITY_OPEN = false
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastChat!!)
    }

    /**
     * Expects a HashMap<String, String> under "data"; the cast throws on any other type. Its
     * group_id is refetched silently with isShow set to false.
     */
    private val broadCastChat: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val dataInt = intent.getSerializableExtra("data") as HashMap<String, String>
            isShow = false
            callChatDetailApi(dataInt["group_id"].toString())
        }
    }

    /**
     * Extra keys shared by getStartIntent and setUi, so callers and the reader use the same names.
     */
    companion object {
        const val GROUP_ID = "group_id"
        const val GROUP_NAME = "group_name"
        const val IS_ADMIN = "is_admin"
        const val GROUP_PROFILE = "group_profile"
        /**
         * Callers should open this screen through this builder so all four extras read by setUi
         * are present.
         */
        fun getStartIntent(
            context: Context,
            groupId: String,
            groupName: String,
            isAdmin: String,
            groupProfile: String
        ) = Intent(context, ChatDetailsActivity::class.java)
            .putExtra(GROUP_ID, groupId)
            .putExtra(GROUP_NAME, groupName)
            .putExtra(IS_ADMIN, isAdmin)
            .putExtra(GROUP_PROFILE, groupProfile)
    }
}
