/*
 * Shows one classroom to its tutor, lets them edit it and save it, and offers the class notes for
 * download. The class id from the fragment arguments is loaded through PreviewClassViewModel, and
 * the result fills the edit fields. Saving sends either plain fields or a multipart request that
 * includes a picked notes file. setUpObserver observes both the load response and the save
 * response once; each one drives the progress dialog, error toasts, logout on UNAUTHORIZED and a
 * retry dialog on network errors. The notes link is stored in the companion's docUrl, which the
 * storage permission callback downloads with PRDownloader before posting a notification that opens
 * the file. The companion's lateinit notification properties are set in onViewCreated and
 * showNotification, so those must run before a completed download is reported.
 */
package com.dradalor.ui.tutor.edit_classroom

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ClassInfoResponse
import com.dradalor.enums.Status
import com.dradalor.permission.PermissionChecker
import com.dradalor.permission.PermissionStatus
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.tutor.attendance.AttendanceActivity
import com.dradalor.ui.tutor.create_classroom.UserAdapter
import com.dradalor.ui.tutor.create_classroom.UserModel
import com.dradalor.ui.tutor.exam_result.ExamResultFragment
import com.dradalor.ui.tutor.institution.InstitutionFragment
import com.dradalor.ui.tutor.preview_classroom.PreviewClassViewModel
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
import com.dradalor.utils.start2
import com.dradalor.utils.visible
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.cynenix.ui.base.BaseFragment
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile

import java.io.File
import java.util.Random

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.koin.android.viewmodel.ext.android.viewModel

class EditClassFragment : BaseFragment(R.layout.activity_edit_classroom), OptionAdapter.OnClassClick,
    PermissionStatus {
    /**
     * Holds the host activity; it is assigned in onViewCreated and is null before that.
     */
    var context: Activity? = null
    lateinit var optionAdapter: OptionAdapter
    lateinit var userAdapter: UserAdapter
    /**
     * Filled from the "class_id" argument in setUi and sent both to load the class and as the
     * class_id field when saving.
     */
    var classId = ""
    /**
     * Rebuilt by setOption each time the view is set up, so its two entries are never duplicated.
     */
    var optionList = ArrayList<OptionModel>()
    var className = ""
    private val previewClassViewModel by viewModel<PreviewClassViewModel>()
    /**
     * Local path of a newly picked notes file. It stays empty until onActivityResult sets it, and
     * editClass uses that empty value to choose the request without a file.
     */
    var filePath = ""
    var docName1 = ""
    var media = ""
    private val PERMISSION_REQUEST_CODE = 200
    var userList = ArrayList<UserModel>()
    /**
     * Each id in this list becomes a text part in userPart when editClass runs.
     */
    var idList = ArrayList<String>()
    /**
     * Cleared and refilled on every save, so parts left from an earlier save are never carried
     * over.
     */
    private val userPart: MutableList<RequestBody> = ArrayList()
    var type = ""

    /**
     * Pops the top entry off the activity's fragment back stack, which returns to whatever screen
     * added this one.
     */
    fun onBackPressed() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * The downloader is initialised before setUi wires the download button. The companion
     * notificationManager is assigned right after setup and before any tap can be handled, because
     * the listeners run only after this method returns on the main thread.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context = requireActivity()
        setDownload()
        setUi()
        // This manager lives in the companion and is shared by every instance; showNotification
        // uses it without a null check.
        notificationManager =
            requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Creates the progress dialog before getMyClass is called, because the LOADING state shows
     * that dialog as soon as it is observed.
     */
    fun setUi() {
        progressDialog = MyCustomProgressDialog(requireActivity())
        // When an argument is missing, the null is turned into the text "null", and that text is
        // what gets sent as the class id.
        classId = arguments?.getString("class_id").toString()
        className = arguments?.getString("class_name").toString()

        setOption()
        getMyClass()

        // The cast assumes that the host is TutorDashboardActivity, which owns the drawer.
        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            hideKeyboard(requireActivity())
            (activity as TutorDashboardActivity).toggleDrawer()
        }
        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    TutorProfileActivity::class.java
                )
            )
        }

        requireView().findViewById<View>(R.id.img_notification_toolbar).setSafeOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    TuNotificationActivity::class.java
                )
            )
        }

        // The button only creates a checker for read and write storage, passing this fragment as
        // the PermissionStatus. The download itself starts from allGranted.
        requireView().findViewById<View>(R.id.img_class_file_download).setSafeOnClickListener {
            PermissionChecker(
                requireActivity(), this,
                arrayOf<String>(
                    WRITE_EXTERNAL_STORAGE,
                    READ_EXTERNAL_STORAGE,
                )
            )
        }
        // Tapping the notes row opens the file picker once both storage permissions are granted.
        // Without them it asks for write access, and the user has to tap again after granting it.
        requireView().findViewById<View>(R.id.ll_notes).setSafeOnClickListener {
            if (checkPermission()) {
                val intent = Intent(requireActivity(), NormalFilePickActivity::class.java)
                intent.putExtra("MaxNumber", 1)
                intent.putExtra(
                    NormalFilePickActivity.SUFFIX,
                    arrayOf(
                        "csv",
                        "pdf",
                        "txt"
                    )
                )
                // The picker's result comes back under 1024, which onActivityResult handles by
                // reading the "ResultPickFILE" list.
                startActivityForResult(intent, 1024)
            } else {
                requestPermission()
            }
        }
        // Same picker launch as the notes row, so tapping the notes text field also starts a file
        // pick instead of keyboard entry.
        requireView().findViewById<View>(R.id.edt_notes).setSafeOnClickListener {
            if (checkPermission()) {
                val intent = Intent(requireActivity(), NormalFilePickActivity::class.java)
                intent.putExtra("MaxNumber", 1)
                intent.putExtra(
                    NormalFilePickActivity.SUFFIX,
                    arrayOf(
                        "csv",
                        "pdf",
                        "txt"
                    )
                )
                startActivityForResult(intent, 1024)
            } else {
                requestPermission()
            }
        }
        // Runs validation first; nothing is sent when a required field is empty.
        requireView().findViewById<View>(R.id.btn_save).setSafeOnClickListener {
            editClass()
        }

    }

    /**
     * The ids "1" and "2" built here are the values onClassClick compares, so new options need
     * matching branches there.
     */
    fun setOption() {
        optionList.clear()
        val data1 = OptionModel("1", getString(R.string.class_attendance))
        optionList.add(data1)
        val data2 = OptionModel("2", getString(R.string.class_mark))
        optionList.add(data2)

        optionAdapter = OptionAdapter(requireActivity(), optionList, this)
        val layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_option).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_option).adapter = optionAdapter
    }

    /**
     * Id "1" starts the attendance activity for this class. Id "2" puts ExamResultFragment in
     * place of this one, passing the same class_id and class_name keys this fragment reads. Any
     * other id does nothing.
     */
    override fun onClassClick(listPosition: Int, id: String) {
        if (id == "1") {
            requireActivity().start2(
                AttendanceActivity.getStartIntent(
                    requireActivity(),
                    classId,
                    className
                )
            )
        } else if (id == "2") {
            // Create a Bundle object
            val bundle = Bundle()
            // Add variables to the bundle
            bundle.putString("class_id", classId)
            bundle.putString("class_name", className)
            val fragment: Fragment = ExamResultFragment()
            fragment.arguments = bundle
            // The swap is added to the back stack, so pressing back returns to this edit screen.
            this.replaceFragment(fragment)
        }
    }

    /**
     * Replaces whatever is in frmContainer and records the transaction on the back stack with no
     * name, so a single pop undoes it.
     */
    private fun replaceFragment(fragment: Fragment) {
        requireActivity().getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.frmContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Starts the load and then makes sure the observers exist. Because the LiveData is observed
     * after the request is made, a result posted before observation is still delivered to the new
     * observer.
     */
    internal fun getMyClass() {
        val map = mapOf(
            "class_id" to classId
        )
        previewClassViewModel.getMyClass(map)
        setUpObserver()
    }

    /**
     * Registers one observer for the class load and one for the save. Both are tied to
     * viewLifecycleOwner, so they are dropped with the view.
     */
    fun setUpObserver() {
        // The check uses only the load LiveData, but both observers are added together below, so
        // the guard also stops the save observer from being added twice on repeated loads or
        // saves.
        if (previewClassViewModel.previewClassResponse.hasObservers()) return
        previewClassViewModel.previewClassResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    // show() is wrapped because showing a dialog can throw while the window is
                    // going away; a failure there is ignored.
                    try {
                        progressDialog.show()
                    } catch (ex: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val response: ClassInfoResponse? = it.data
                    // A null response or null data still reaches setData, which then clears the
                    // fields and reveals the layout.
                    setData(response?.getData())
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(requireActivity(), it.message!!, "2")
                }
                // Clears the stored preferences, tells the user, logs out through the view model,
                // opens LoginActivity and finishes the dashboard activity, so back cannot return
                // to it.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(
                        requireActivity(),
                        it.message!!,
                        "2"
                    )
                    previewClassViewModel.logout()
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
                    // The retry dialog appears only when a message is present; a NETWORK_ERROR
                    // with no message just hides the progress dialog.
                    it.message?.let { message ->
                        showDialogN(requireActivity(), R.layout.dialog_common) {
                            findViewById<AppCompatTextView?>(R.id.messageLTV)
                                ?.apply {
                                    text = message
                                }
                            findViewById<AppCompatButton?>(R.id.submitLBTN)
                                ?.apply {
                                    text = requireActivity().getStr(R.string.retry)
                                }
                            findViewById<AppCompatButton?>(R.id.submitLBTN)
                                ?.run {
                                    setSafeOnClickListener {
                                        dismissLoader()
                                        // Retry reloads the class, and setUpObserver's guard keeps
                                        // the observers from being doubled.
                                        getMyClass()
                                    }
                                }
                        }
                    }
                }
            }
        }
        // Handles the save result with the same states as the load. Success replaces this screen
        // with InstitutionFragment.
        previewClassViewModel.editClassResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (ex: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // The institution screen is added on top of the back stack, so this edit
                    // screen can still be reached by pressing back.
                    replaceFragment(InstitutionFragment())
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(requireActivity(), it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(
                        requireActivity(),
                        it.message!!,
                        "2"
                    )
                    previewClassViewModel.logout()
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
                    it.message?.let { message ->
                        showDialogN(requireActivity(), R.layout.dialog_common) {
                            findViewById<AppCompatTextView?>(R.id.messageLTV)
                                ?.apply {
                                    text = message
                                }
                            findViewById<AppCompatButton?>(R.id.submitLBTN)
                                ?.apply {
                                    text = requireActivity().getStr(R.string.retry)
                                }
                            findViewById<AppCompatButton?>(R.id.submitLBTN)
                                ?.run {
                                    setSafeOnClickListener {
                                        dismissLoader()
                                        // Retry repeats the whole save, including validation and
                                        // the choice between sending a file or not.
                                        editClass()
                                    }
                                }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the user on every resume so that a profile image changed elsewhere shows up when the
     * user returns.
     */
    override fun onResume() {
        super.onResume()
        previewClassViewModel.getUserFromPref()
        // Earlier observers are removed first, so repeated resumes do not stack several Glide
        // loads into the same image view.
        previewClassViewModel.user.removeObservers(viewLifecycleOwner)
        previewClassViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this).load(it.profileImage).into(requireView().findViewById<ImageView>(R.id.img_profile))
        }
    }

    /**
     * Called from onViewCreated before any download can begin.
     */
    fun setDownload() {
        PRDownloader.initialize(requireActivity())
    }

    /**
     * Fills the edit fields and the title from the loaded class; each null field leaves its view
     * empty.
     */
    private fun setData(data: ClassInfoResponse.Data?) {
        requireView().findViewById<AppCompatEditText>(R.id.edt_classroom_name).setText(data?.className)
        requireView().findViewById<AppCompatEditText>(R.id.edt_subject).setText(data?.subject)
        requireView().findViewById<AppCompatEditText>(R.id.edt_desc).setText(data?.description)
        requireView().findViewById<AppCompatEditText>(R.id.edt_token).setText(data?.token)
        requireView().findViewById<AppCompatEditText>(R.id.edt_link).setText(data?.link)
        requireView().findViewById<AppCompatTextView>(R.id.tv_title_class).text = data?.className
        // Stored in the companion for allGranted to download. A null notes value becomes the text
        // "null".
        docUrl = data?.notes.toString()
        try {
            // The shown file name is the part after the last slash, for example
            // "files/notes/week1.pdf" gives "week1.pdf". When notes is null, the non-null
            // assertion throws and the catch leaves the notes field untouched.
            var notesPath = data?.notes!!
            val lastSlashIndex = notesPath.lastIndexOf("/")
            val notesName = notesPath?.substring(lastSlashIndex + 1)
            requireView().findViewById<AppCompatEditText>(R.id.edt_notes).setText(notesName)
        } catch (ex: Exception) {
        }
        // The edit layout is shown only after the data is applied, whether or not reading the
        // notes name succeeded.
        visible(requireView().findViewById(R.id.ns_edit_class_room))
    }

    /**
     * Downloads whatever URL the last setData stored, so it relies on the class having loaded
     * first.
     */
    override fun allGranted() {
        downloadFile(docUrl)
    }

    /**
     * Shows a snackbar that asks the user to allow storage; its action callback is empty.
     */
    override fun foreverDenied() {
        SnackBar.show(requireActivity(), false, requireActivity().getStr1(R.string.str_allow_storage), true, requireActivity().getStr1(R.string.enable)) {
        }
    }

    /**
     * A plain denial is ignored, and the user can tap download again.
     */
    override fun onDenied() {
    }


    /**
     * The file name is taken after the last slash, for example "files/notes/week1.pdf" gives
     * "week1.pdf". A URL without a slash gives index -1 + 1 = 0, which keeps the whole string.
     */
    fun downloadFile(url: String) {
        val found = url.lastIndexOf("/")
        docName1 = url.substring(found + 1)
        // The DradaLor folder is created under external storage if missing, before the download
        // writes into it.
        val dir = File(Environment.getExternalStorageDirectory().toString() + "/DradaLor")
        // mkdirs also creates any missing parent folders; its return value is ignored.
        if (!dir.exists()) dir.mkdirs()
        download1(
            url,
            Environment.getExternalStorageDirectory()
                .toString() + "/DradaLor/",
            url.substring(url.lastIndexOf("/") + 1)
        )
    }

    /**
     * The callbacks can arrive after the fragment has been detached, so each one checks isAdded
     * before calling requireActivity, which would otherwise throw.
     */
    fun download1(url: String, dirPath: String, fileName: String) {
        // The download saves under dirPath using fileName, which is the same folder and name that
        // showNotification rebuilds to find the file.
        PRDownloader.download(url, dirPath.toString(), fileName)
            .build()
            .setOnStartOrResumeListener { if (isAdded) showToasty(requireActivity(), "File Download Start", "1") }
            .setOnPauseListener {
            }
            .setOnCancelListener(object : OnCancelListener {
                // Cancelling, pausing and progress updates are not reported to the user.
                override fun onCancel() {
                }
            })
            .setOnProgressListener {
            }
            .start(object : OnDownloadListener {
                // Called once the file is fully written; it and onError are the listeners that
                // report to the user after the start toast.
                override fun onDownloadComplete() {
                    // Passes on only the file name; showNotification rebuilds the full path from
                    // the DradaLor folder.
                    if (isAdded) showNotification(fileName)
                }

                override fun onError(error: com.downloader.Error?) {
                    // The error details are not shown; the user sees only a generic failure toast.
                    if (isAdded) showToasty(requireActivity(), "File Download Failed", "2")
                }
            })
    }

    /**
     * Builds a notification whose tap opens the downloaded file with any app that accepts it,
     * choosing the channel-based builder from Android O onwards.
     */
    fun showNotification(
        fileName: String
    ) {
        var intent = Intent()
        // FileProvider gives a content URI in place of a raw file path. It throws if the DradaLor
        // folder is not among the paths configured for this authority.
        var uri = FileProvider.getUriForFile(requireActivity(), "com.dradalor.fileprovider",
            File(android.os.Environment.getExternalStorageDirectory().path + "/DradaLor", fileName))
        intent.action = android.content.Intent.ACTION_VIEW
        intent.setDataAndType(uri, "*/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Request code 0 is reused, but each file's URI is part of the intent's identity, so
        // different files get separate pending intents; FLAG_UPDATE_CURRENT refreshes the extras
        // of a matching one.
        var pendingIntent = PendingIntent.getActivity(
            requireActivity(), 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Below Android O there are no channels, so the builder is created without a channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = Notification.Builder(requireActivity())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(fileName)
                .setContentText("Download Completed")

                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        this.resources, R.mipmap.ic_launcher
                    )
                )
                .setContentIntent(pendingIntent)
        } else {
            // Creating a channel that already exists changes nothing important, so repeating this
            // on every download is harmless. From O onwards, notifications need this channel to
            // exist before they are posted.
            notificationChannel =
                NotificationChannel(channelId, description, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.GREEN
            notificationChannel.enableVibration(false)
            notificationManager.createNotificationChannel(notificationChannel)

            builder = Notification.Builder(requireActivity(), channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(fileName)
                .setContentText("Download Completed")
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        this.resources, R.mipmap.ic_launcher
                    )
                )
                .setContentIntent(pendingIntent)
        }
        // A random id keeps each completed download as its own notification instead of replacing
        // the previous one.
        notificationManager.notify(Random().nextInt(), builder.build())
    }

    /**
     * Asks only for write access, under code 200; checkPermission needs both read and write before
     * the picker opens.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            requireActivity(), arrayOf(
                WRITE_EXTERNAL_STORAGE
            ), PERMISSION_REQUEST_CODE
        )
    }

    /**
     * Validates, then sends either the text fields alone or the text fields plus the notes file.
     * The result arrives through the save observer in setUpObserver.
     */
    private fun editClass() {
        if (validate()) {
            // Every "#" is removed from the token before it is sent, for example "#AB12" becomes
            // "AB12". The same stripping is repeated in the map for the request without a file.
            val map = mapOf(
                "class_name" to asString(requireView().findViewById(R.id.edt_classroom_name)).createPartFromString(),
                "subject" to asString(requireView().findViewById(R.id.edt_subject)).createPartFromString(),
                "description" to asString(requireView().findViewById(R.id.edt_desc)).createPartFromString(),
                "class_id" to classId.createPartFromString(),
                "link" to asString(requireView().findViewById(R.id.edt_link)).createPartFromString(),
                "token" to asString(requireView().findViewById(R.id.edt_token)).replace("#","").createPartFromString()
            )
            // Building the part does not read the file, so an empty path does no harm when the
            // branch without a file is taken.
            val editFile = prepareFilePart(filePath, "notes")


            // Rebuilt from idList on each save.
            userPart.clear()
            for (item in idList) {
                userPart.add(item.createPartFromString())
            }

            Log.e("classToken",asString(requireView().findViewById(R.id.edt_token)).replace("#",""))
            // An empty filePath means no new file was picked in this session, so the plain string
            // map goes to editClassWithoutImg and no notes part is sent.
            if(filePath == ""){
                val map = mapOf(
                    "class_name" to asString(requireView().findViewById(R.id.edt_classroom_name)),
                    "subject" to asString(requireView().findViewById(R.id.edt_subject)),
                    "description" to asString(requireView().findViewById(R.id.edt_desc)),
                    "class_id" to classId,
                    "link" to asString(requireView().findViewById(R.id.edt_link)),
                    "token" to asString(requireView().findViewById<AppCompatEditText>(R.id.edt_token)).replace("#","")
                )
                previewClassViewModel.editClassWithoutImg(map)
                setUpObserver()
            }else{
                // The multipart text fields and the "notes" file part are sent together.
                previewClassViewModel.editClass(
                    map,editFile
                )
                setUpObserver()
            }
        }
    }

    private fun prepareFilePart(param: String, fileName: String): MultipartBody.Part {
        val file = File(param)
        val requestBody = file.asRequestBody("*/*".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData(
            fileName,
            file.name, requestBody
        )!!
    }

    /**
     * Checks name, subject and description in that order. The first empty field gets a toast and
     * focus, and true comes back only when all three have text; the link and token are not
     * checked.
     */
    private fun validate(): Boolean {
        val className = asString(requireView().findViewById(R.id.edt_classroom_name))
        val subject = asString(requireView().findViewById(R.id.edt_subject))
        val description = asString(requireView().findViewById(R.id.edt_desc))
        if (className.isEmpty()) {
            showToasty(requireActivity(), getString(R.string.error_class_name), "2")
            requireView().findViewById<AppCompatEditText>(R.id.edt_classroom_name).requestFocus()
        } else if (subject.isEmpty()) {
            showToasty(requireActivity(), getString(R.string.error_subject), "2")
            requireView().findViewById<AppCompatEditText>(R.id.edt_subject).requestFocus()
        } else if (description.isEmpty()) {
            showToasty(requireActivity(), getString(R.string.error_desc), "2")
            requireView().findViewById<AppCompatEditText>(R.id.edt_desc).requestFocus()
        } else {
            return true
        }
        return false
    }

    /**
     * Every branch stores the chosen path in filePath and shows its last part in the notes field,
     * which is what editClass later uploads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // For codes 1 and 22 the returned URI is resolved to a file path with
            // FilePath.getRealPath. If that fails, filePath keeps its earlier value.
            1, 22 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val uri = data?.data
                    val fileUri = uri.toString()
                    val absolutePath = File(fileUri).absolutePath

                    try {
                        // Errors from resolving the path are swallowed, so a failed pick leaves
                        // the earlier selection in place.
                        filePath = FilePath.getRealPath(uri, requireActivity())
                    } catch (ex: java.lang.Exception) {
                    }
                    try {
                        val lastSlashIndex = filePath.lastIndexOf("/")
                        val notesName = filePath?.substring(lastSlashIndex + 1)
                        requireView().findViewById<AppCompatEditText>(R.id.edt_notes).setText(notesName)
                    } catch (ex: java.lang.Exception) {
                    }
                    Log.e("csvPath", filePath)
                }
            }
            // Result of the picker started with code 1024. Its list holds the chosen files.
            1024 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val list = data!!.getParcelableArrayListExtra<NormalFile>(
                        "ResultPickFILE"
                    )
                    val sb = StringBuilder()
                    // The paths are joined with no separator, which only gives a usable path when
                    // a single file is returned, as the MaxNumber of 1 asks of the picker.
                    for (f in list!!) {
                        sb.append(f.path)
                    }
                    filePath = sb.toString()
                    // For example "/storage/emulated/0/Download/marks.csv" shows "marks.csv" in
                    // the notes field.
                    val lastSlashIndex = filePath.lastIndexOf("/")
                    val notesName = filePath?.substring(lastSlashIndex + 1)
                    requireView().findViewById<AppCompatEditText>(R.id.edt_notes).setText(notesName)
                    Log.e("filePath", filePath)
                }
            }
        }
    }

    /**
     * True only when both read and write storage are granted; either one missing sends setUi to
     * requestPermission.
     */
    fun checkPermission(): Boolean {
        val result = androidx.core.content.ContextCompat.checkSelfPermission(
            requireActivity(),
            READ_EXTERNAL_STORAGE
        )
        val result1 = androidx.core.content.ContextCompat.checkSelfPermission(
            requireActivity(),
            WRITE_EXTERNAL_STORAGE
        )
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED
    }

    /**
     * These values are shared by all instances of the fragment and outlive any one view.
     */
    companion object {
        /**
         * Reassigned on every showNotification call, so it always holds the builder for the latest
         * download.
         */
        lateinit var builder: Notification.Builder
        /**
         * Set in onViewCreated; showNotification fails if that has not run first.
         */
        lateinit var notificationManager: NotificationManager
        lateinit var notificationChannel: NotificationChannel
        var mNotificationBuilder: NotificationCompat.Builder? = null
        val ID = "111"
        var pdfFile: File? = null
        /**
         * Used both as the O+ channel id and as the channel passed to the builder, so the two must
         * stay the same.
         */
        private val channelId = "i.apps.notifications"
        /**
         * Passed as the second argument of NotificationChannel, which is the channel name the user
         * sees in system settings.
         */
        private val description = "Test notification"
        /**
         * Written by setData and read by allGranted. Because it is shared, a later-loaded class in
         * another instance replaces it.
         */
        var docUrl = ""
        /**
         * Inside the class, the instance property of the same name takes precedence, so
         * downloadFile writes that one and not this.
         */
        var docName1 = ""
        const val PROGRESS_UPDATE = "DownloadProgress"
    }

}
