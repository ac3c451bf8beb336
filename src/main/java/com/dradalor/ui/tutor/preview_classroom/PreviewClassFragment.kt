/*
 * Shows a preview of one class and lets the tutor share it or download its notes. The class id
 * comes from the fragment arguments and is sent through the view model; the observed result fills
 * the views, is kept in response and triggers a Firebase short dynamic link that the share button
 * sends. The notes download runs only after the storage permission check calls back into
 * allGranted, then goes through PRDownloader into a LearningHub folder on external storage. A
 * notification that opens the file is posted when the download completes. PRDownloader is
 * initialized and notificationManager is assigned in onViewCreated, and both must be ready before
 * any download callback runs.
 */
package com.dradalor.ui.tutor.preview_classroom

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ClassInfoResponse
import com.dradalor.enums.Status
import com.dradalor.permission.PermissionChecker
import com.dradalor.permission.PermissionStatus
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.SnackBar
import com.dradalor.utils.gone
import com.dradalor.utils.getStr
import com.dradalor.utils.getStr1
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.cynenix.ui.base.BaseFragment

import java.io.File
import java.util.Locale
import java.util.Random

import kotlinx.android.synthetic.main.dialog_common.*
import kotlinx.android.synthetic.main.fragment_preview_class.*

import org.koin.android.viewmodel.ext.android.viewModel

class PreviewClassFragment :
    BaseFragment(R.layout.fragment_preview_class), PermissionStatus {

    /**
     * Shared by every instance of the fragment. notificationManager is assigned in onViewCreated
     * and read only by showNotification, while builder and notificationChannel are replaced on
     * each notification.
     */
    companion object{

        private val channelId = "i.apps.notifications"
        private val description = "Test notification"
        val ID = "111"
        var mNotificationBuilder: NotificationCompat.Builder? = null
        const val PROGRESS_UPDATE = "DownloadProgress"
        var pdfFile: File? = null
        var docUrl:String = ""
        var docName1:String = ""
        lateinit var notificationManager: NotificationManager
        lateinit var builder: Notification.Builder
        lateinit var notificationChannel: NotificationChannel
    }
    private val previewClassViewModel: PreviewClassViewModel by viewModel()
    /**
     * Holds the latest successful class data; the share text and the dynamic link metadata read
     * the token and class name from it.
     */
    private var response: ClassInfoResponse.Data? = null
    var classId: String = ""
    var className: String = ""
    var classDesc: String = ""
    /**
     * Notes URL taken from the class data in setData; allGranted passes it on as the download
     * source.
     */
    var filePath: String = ""
    var docName1: String = ""

    var hostActivity: Activity? = null
    /**
     * Stays null until the dynamic link task succeeds, and the share button does nothing while it
     * is null.
     */
    private var shareURL: Uri? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // hostActivity is stored here but is not read by any of the shown code.
        hostActivity = requireActivity()

        // PRDownloader is initialized before any download can be started from the UI.
        setDownload()
        setUi()
        // Fetched after setUi; it is first used only when a download completes, so the order is
        // enough.
        notificationManager = requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    fun setUi() {
        progressDialog = MyCustomProgressDialog(requireActivity())

        val args = arguments
        // A missing argument becomes the text "null" through toString, and that text is sent as
        // class_id.
        classId = args?.getString("class_id").toString()
        // Starts the request and registers the observer that renders the result.
        getMyClass()

        img_menu.setSafeOnClickListener {
            requireActivity().hideKeyboard()
            (activity as TutorDashboardActivity).toggleDrawer()
        }
        img_profile.setSafeOnClickListener {
            startActivity(Intent(requireActivity(), TutorProfileActivity::class.java))
        }
        img_notification_toolbar.setSafeOnClickListener {
            startActivity(Intent(requireActivity(), TuNotificationActivity::class.java))
        }

        // The message carries the class token and the short link; any exception from the chooser
        // is logged and ignored.
        btn_share_classroom.setSafeOnClickListener {
            Log.e("url", shareURL.toString())
            if (shareURL != null) {
                try {
                    val shareIntent: Intent = Intent.createChooser(
                        Intent().apply {
                            action = Intent.ACTION_SEND
                            type = "text/plain"
                            putExtra(
                                Intent.EXTRA_SUBJECT,
                                "This is Learning Hub Classroom Preview"
                            )
                            putExtra(
                                Intent.EXTRA_TEXT,
                                "Let me recommend you this@Classroom Preview \nclass token=${response?.token}\n" + shareURL.toString()
                            )

                        }, "choose one"
                    )
                    startActivity(shareIntent)

                } catch (e: Exception) {
                    Log.e("TAG", "setValues::::  ${e.message}")

                }
            }

        }
        img_file_download.setSafeOnClickListener {
            // This fragment is the PermissionStatus callback, so granting both permissions leads
            // to allGranted and then downloadFile.
            PermissionChecker(
                requireActivity(),
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }

    }

    override fun onResume() {
        super.onResume()
        // Reloads the stored user each time the fragment resumes, so the toolbar picture follows
        // profile edits.
        previewClassViewModel.getUserFromPref()
        // Old observers are removed first so that repeated resumes do not stack several observers
        // on the same owner.
        previewClassViewModel.user.removeObservers(viewLifecycleOwner)
        previewClassViewModel.user.observe(viewLifecycleOwner) {
            requireView().findViewById<ImageView>(R.id.img_profile)
                .let { imageView: ImageView? ->
                    Glide.with(this).load(it.profileImage).into(imageView!!)
                }

        }



    }




    fun getMyClass() {
        val params = mapOf<String, String>("class_id" to classId)
        previewClassViewModel.getMyClass(params)
        // The observer is registered after the request; the LiveData delivers its current value to
        // a new observer.
        setUpObserver()
    }

    fun setUpObserver() {

        // The retry path calls getMyClass again, so earlier observers are removed to avoid
        // handling each result twice.
        previewClassViewModel.previewClassResponse.removeObservers(viewLifecycleOwner)
        previewClassViewModel.previewClassResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    // Any exception from showing the dialog is swallowed and the request
                    // continues.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // response is set before setData, so createDynamicLink can read the class name
                    // and token from it.
                    response = it.data?.data
                    setData(it.data?.data)

                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    // Assumes an ERROR result always carries a message; a null message throws
                    // here.
                    requireActivity().showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Clears stored data, logs out through the view model, opens the login screen
                    // and finishes the current activity.
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    previewClassViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let {
                        // The dialog's button becomes Retry, which dismisses the loader and
                        // repeats the whole request.
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            this.messageLTV?.text = it

                            submitLBTN?.text = getStr(requireActivity(), R.string.retry)

                            submitLBTN?.setSafeOnClickListener {

                                dismissLoader()
                                getMyClass()
                            }
                        }
                    }
                }
                else -> {

                }
            }

        }


    }


    private fun setData(data: ClassInfoResponse.Data?) {

        // Runs on every successful load, so each reload builds a fresh link and replaces shareURL
        // when the link arrives.
        createDynamicLink()
         requireView().findViewById<AppCompatTextView>(R.id.tv_class_descriptions).text =
            data?.description

        requireView().findViewById<AppCompatTextView>(R.id.tv_subjects_topics).text = data?.subject

        requireView().findViewById<AppCompatTextView>(R.id.tv_class_name).text = data?.className



        // A null notes value turns into the text "null" here.
        filePath = data?.notes.toString()
        requireView().findViewById<AppCompatTextView>(R.id.tv_token_preview).text = data?.token


        try {

            requireView().findViewById<AppCompatTextView>(R.id.tv_file_name).text = data?.notes!!.let {

                it.substring(it.lastIndexOf("/")+1)

            }
        } catch (e: Exception) {
        }

        // Only an empty string hides the notes views; null notes is not equal to "" and so shows
        // them.
        if (data?.notes == "") {
            gone(requireView().findViewById(R.id.tv_file_name))
            gone(requireView().findViewById(R.id.tv_upload_notes))
            gone(requireView().findViewById(R.id.ll_file))


        } else {
            visible(requireView().findViewById(R.id.tv_file_name))
            visible(requireView().findViewById(R.id.tv_upload_notes))
            visible(requireView().findViewById(R.id.ll_file))
        }

        if (data?.link == "") {
            gone(requireView().findViewById(R.id.tv_live_class_link))
            gone(requireView().findViewById(R.id.tv_live_class))
        } else {
            visible(requireView().findViewById(R.id.tv_live_class_link))
            requireView().findViewById<AppCompatTextView>(R.id.tv_live_class_link).text = data?.link
            visible(requireView().findViewById(R.id.tv_live_class))

        }
        // The join label is hidden only when both link and notes are empty strings.
        if (data?.link == "" && data?.notes == "") {
            gone(requireView().findViewById(R.id.tv_join_class))

        } else {
            visible(requireView().findViewById(R.id.tv_join_class))
        }

        // The scroll view and share button are shown only after data arrives.
        visible(requireView().findViewById(R.id.sv_preview_classroom))
        visible(requireView().findViewById(R.id.btn_share_classroom))


    }


    // Builds the short share link for this class; the result is stored in shareURL
    private fun createDynamicLink() {
        // The link is built asynchronously, so shareURL is filled later by the success listener.
        // The title capitalizes the first letter of the class name, e.g. "math" becomes "Math",
        // and it falls back to "Class Details" when the name is null.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse("https://classroom.example/?class_id=${classId}"))
            .setDomainUriPrefix("https://links.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder(requireActivity().packageName)
                    .setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + requireActivity().packageName))
                    .build()
            )
            .setIosParameters(
                DynamicLink.IosParameters.Builder("com.dradalor").setFallbackUrl(
                    Uri.parse("https://apps.apple.com/in/app/google/id284815942")
                ).build()
            )
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(response?.className?.replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                    }?:"Class Details")
                    .setDescription(
                        "Class token=${response?.token}"
                    ).build()
            ).buildShortDynamicLink()
            .addOnSuccessListener {
                // Assumes a successful result always holds a short link.
                shareURL = it.shortLink!!

            }
            .addOnFailureListener {
                Log.e("TAG", "createDynamicLink: FAIL ${it.localizedMessage}")

            }

    }

    fun downloadFile(url: String) {

        // The file name comes from the part after the last slash; for ".../notes/x.pdf" the name
        // is "x.pdf".
        val fileName = url.substring(url.lastIndexOf("/") + 1)
        docName1 = fileName

          val dir = File(Environment.getExternalStorageDirectory().toString() + "/LearningHub")
          // Creates the LearningHub folder under external storage if it is missing; the result of
          // mkdirs is not checked.
          if (!dir.exists()) {

            dir.mkdirs()
          }



        var dirPath= Environment.getExternalStorageDirectory().toString() + "/LearningHub/"
        var fileName2 = url.substring(url.lastIndexOf("/") + 1)

        // The download source is the filePath field; dirPath ends with a slash, e.g.
        // ".../LearningHub/" with file name "x.pdf".
        download1(filePath,dirPath,fileName2)


    }

    fun setDownload() {

        // Must run before PRDownloader.download is called.
        PRDownloader.initialize(requireActivity())

    }

    fun download1(url: String, dirPath: String, fileName: String) {
        var downloadID =
            PRDownloader.download(url, dirPath, fileName)
                .build()
                .setOnStartOrResumeListener {
                    // Callbacks can arrive after the fragment is detached, and isAdded stops
                    // requireActivity from throwing in that case.
                    if (isAdded) requireActivity().showToasty("File Download Start", "1")


                }
                .setOnPauseListener { }
                .setOnCancelListener {}
                .setOnProgressListener { }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {

                        // The notification is built for the same folder and file name that the
                        // download used.
                        if (isAdded) showNotification(fileName)

                    }

                    override fun onError(error: com.downloader.Error) {
                        if (isAdded) requireActivity().showToasty("File Download Failed", "2")
                    }
                })


    }

    fun showNotification(fileName:String) {

            val intent = Intent()
            // The authority must match a FileProvider declared for the app, and the file path must
            // match where download1 wrote the file.
            val uri: Uri = FileProvider.getUriForFile(requireActivity(), "com.dradalor.fileprovider",
                File(Environment.getExternalStorageDirectory().toString() + "/LearningHub", fileName))
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(uri, "*/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Request code 0 with FLAG_UPDATE_CURRENT makes each download reuse one PendingIntent
            // and update its intent, so earlier notifications open the newest file.
            val pendingIntent = PendingIntent.getActivity(requireActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            // Android O and later require a channel; creating it again with the same id does not
            // add a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                notificationChannel = NotificationChannel(channelId, description, NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.GREEN
                notificationChannel.enableVibration(false)
                notificationManager.createNotificationChannel(notificationChannel)

                builder = Notification.Builder(requireActivity(), channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(fileName)
                    .setContentText("Download Completed")
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))

                    .setContentIntent(pendingIntent)

            } else {
                builder = Notification.Builder(requireActivity()).setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(fileName)
                    .setContentText("Download Completed")
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                    .setContentIntent(pendingIntent)

            }
            // A random id gives each download its own notification instead of replacing the
            // previous one.
            notificationManager.notify(Random().nextInt(), builder.build())



    }

    override fun allGranted() {
        // Uses the notes URL from the latest loaded data; before data arrives it is still an empty
        // string.
        downloadFile(filePath)
    }

    override fun foreverDenied() {
        // Shown when the permission is permanently denied; the snackbar offers an enable action
        // with an empty click handler.
        SnackBar.show(
            requireActivity(),
            false,
            getStr1(requireActivity(), R.string.str_allow_storage),
            true,
            getStr1(requireActivity(), R.string.enable)
        ) {}
    }

    override fun onDenied() {}

    fun onBackPressed() {
        // Pops the activity's back stack; the host has to call this, since a fragment gets no back
        // event by itself.
        requireActivity().supportFragmentManager.popBackStack()
    }
}
