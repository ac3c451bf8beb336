/*
 * Runs the student exam screen. Four radio buttons switch between the exam list, the syllabus
 * store, the add-exam form and the upload history, and every user action goes through
 * StExamViewModel. Each LiveData result is handled in setUpObserver the same way: LOADING shows
 * the progress dialog, SUCCESS dismisses it and fills a list or shows a toast, NETWORK_ERROR opens
 * a retry dialog that repeats the same call, and UNAUTHORIZED logs out. The fields examId/subType
 * and syllabusId/coin/fileUrl keep the inputs of the last tap, so a retry sends the same request
 * again. A paid syllabus goes through buySyllabus, then downloadStatus, then downloadFile and a
 * list reload.
 */
package com.dradalor.ui.student.st_exam

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.bumptech.glide.Glide
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.dradalor.R
import com.dradalor.data.models.ExamListResponse
import com.dradalor.data.models.SyllabusHistoryResponse
import com.dradalor.data.models.SyllabusResponse
import com.dradalor.enums.Status
import com.dradalor.permission.PermissionChecker
import com.dradalor.permission.PermissionStatus
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_exam.ViewModel.StExamViewModel
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.ui.student.subscription.SubscribePlanActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.SnackBar
import com.dradalor.utils.asString
import com.dradalor.utils.createPartFromString
import com.dradalor.utils.getStr
import com.dradalor.utils.getStr1
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseFragment
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile
import kotlinx.android.synthetic.main.fragment_st_exam.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.koin.android.viewmodel.ViewModelOwner
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import java.io.File
import java.util.Calendar

/**
 * The student's exams (the dashboard's "exam" route): the exam list with subscribe, the syllabus
 * store (free download, buy with coins), adding an own exam or uploading a syllabus, and the
 * upload history.
 */
class StExamFragment : BaseFragment(R.layout.fragment_st_exam), OnExamClick,
    StExamListAdapter.OnSubscribeClick, PermissionStatus {

    /**
     * Lazy, so the view model is resolved on first use, which is in setUpObserver. The owner is
     * the fragment itself, so a new view of the same fragment gets the same instance and its
     * LiveData.
     */
    val stExamViewModel: StExamViewModel by lazy {
        StExamViewModelProvider(this, null, FragmentViewModelOwner(this), null).invoke() as StExamViewModel
    }

    /**
     * Inputs of subscribeExam(), set by the tapped row.
     */
    var examId: String = ""
    /**
     * Sent as "type" with examId; a retry reuses whatever the last onSubscribeClick stored.
     */
    var subType: String = ""

    /**
     * Inputs of buySyllabus()/downloadStatus(), set by the tapped syllabus.
     */
    var syllabusId: String = ""
    /**
     * Sent with syllabusId to downloadStatus. It is also handed to SubscribePlanActivity when
     * buying fails.
     */
    var coin: String = ""
    /**
     * The URL downloaded only after downloadStatus succeeds, so it must still hold the tapped
     * row's path when that response arrives.
     */
    var fileUrl: String = ""

    /**
     * The picked files; the first one is sent as the "syllabus" part.
     */
    var fileList: ArrayList<FileModel> = ArrayList()
    /**
     * Created in setUi; clearForm and onActivityResult use it, so they depend on setUi having run
     * for the current view.
     */
    lateinit var fileAdapter: FileAdapter

    /**
     * setUi must come first: it creates progressDialog and fileAdapter, which the observers and
     * form code use. The observers are attached before the first requests are sent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
        setUpObserver()
        getExamList()
        getSyllabusHistory()
    }

    /**
     * The user is read from prefs again on each resume, so the toolbar picture changes after the
     * profile screen edits it. Old observers are removed first so repeated resumes don't stack
     * several Glide loads on the same view.
     */
    override fun onResume() {
        super.onResume()
        stExamViewModel.getUserFromPref()
        stExamViewModel.user.removeObservers(viewLifecycleOwner)
        stExamViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this).load(it?.profileImage).into(img_profile)
        }
    }

    fun setUi() {
        progressDialog = MyCustomProgressDialog(requireActivity())
        // Initialized before any downloadFile call can reach PRDownloader.download.
        PRDownloader.initialize(requireActivity())

        img_menu.setSafeOnClickListener {
            hideKeyboard(requireActivity())
            (activity as StDashboardActivity).toggleDrawer()
        }
        img_profile.setSafeOnClickListener {
            requireActivity().let { it.startActivity(Intent(it, StProfileActivity::class.java)) }
        }
        img_notification_toolbar.setSafeOnClickListener {
            requireActivity().let { it.startActivity(Intent(it, NotificationActivity::class.java)) }
        }

        rb_exam_list.setSafeOnClickListener { showTab(ll_exam_list) }
        rb_syllabus.setSafeOnClickListener { showTab(ll_syllabus) }
        rb_add_exam.setSafeOnClickListener { showTab(ll_add_exam) }
        rb_history.setSafeOnClickListener { showTab(ll_history) }
        // The exam list is the starting tab. The radio button and the visible panel are set
        // together so they agree.
        rb_exam_list.isChecked = true
        showTab(ll_exam_list)

        // The fragment is the adapter's listener, which is how a row's close button reaches
        // onCloseClick.
        fileAdapter = FileAdapter(requireActivity(), this)
        rv_file.adapter = fileAdapter

        edt_exam_date.setSafeOnClickListener { selectDate() }
        // The checker reports back through allGranted, onDenied or foreverDenied on this fragment.
        // Only allGranted opens the picker.
        ll_choose_file.setSafeOnClickListener {
            PermissionChecker(requireActivity(), this, arrayOf(READ_EXTERNAL_STORAGE))
        }
        btn_add_exam.setSafeOnClickListener {
            hideKeyboard(requireActivity())
            if (validate()) addExam()
        }
        btn_upload_syllabus.setSafeOnClickListener {
            // addSyllabus reads fileList[0], which would throw on an empty list, so this check is
            // its precondition.
            if (fileList.isEmpty()) {
                requireActivity().showToasty(requireActivity().getStr1(R.string.error_select_file), "2")
            } else {
                addSyllabus()
            }
        }
    }

    /**
     * Exactly one of the four panels ends visible: the one passed in. Any view outside the list
     * hides them all.
     */
    private fun showTab(tab: View) {
        for (v in listOf(ll_exam_list, ll_syllabus, ll_add_exam, ll_history)) {
            if (v == tab) v.visible() else v.gone()
        }
    }

    private fun selectDate() {
        val c = Calendar.getInstance()
        // DatePicker months are 0-based, hence month + 1. Month index 0 with day 7 becomes
        // "-01-07" after the four-digit year.
        DatePickerDialog(requireActivity(), R.style.datepicker, { _, year, month, day ->
            edt_exam_date.setText(String.format("%04d-%02d-%02d", year, month + 1, day))
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * An own exam needs a name and a date; subject, topic and the syllabus file are optional.
     */
    private fun validate(): Boolean {
        // Checks run in order and stop at the first failure, so only one error toast shows at a
        // time.
        if (asString(edt_exam_name).isEmpty()) {
            requireActivity().showToasty(requireActivity().getStr1(R.string.error_exam_name), "2")
            edt_exam_name.requestFocus()
            return false
        }
        if (asString(edt_exam_date).isEmpty()) {
            requireActivity().showToasty(requireActivity().getStr1(R.string.error_date), "2")
            return false
        }
        return true
    }

    /**
     * Loads both catalogues: the exams and the syllabus store.
     */
    fun getExamList() {
        // Both requests report LOADING and SUCCESS to the same progressDialog through separate
        // observers.
        stExamViewModel.getExamList()
        stExamViewModel.getSyllabus()
    }

    fun addExam() {
        // Subject and topic are sent even when empty, as empty-string parts.
        val map = mapOf(
            "exam_name" to asString(edt_exam_name).createPartFromString(),
            "exam_date" to asString(edt_exam_date).createPartFromString(),
            "subject" to asString(edt_subject).createPartFromString(),
            "topic" to asString(edt_topic).createPartFromString()
        )
        // Without a picked file the part is null, so the exam is added without a syllabus.
        stExamViewModel.addExam(map, fileList.firstOrNull()?.let { prepareFilePart(it.path) })
    }

    fun addSyllabus() {
        // Only the first picked file is sent. The picker allows one, and a new pick replaces the
        // list.
        stExamViewModel.addSyllabus(prepareFilePart(fileList[0].path))
    }

    fun buySyllabus() {
        // On success the buy observer calls downloadStatus, which leads to the actual download.
        stExamViewModel.buySyllabus(mapOf("syllabus_id" to syllabusId))
    }

    fun downloadStatus() {
        // Success triggers downloadFile(fileUrl) and a reload of both catalogues.
        stExamViewModel.downloadStatus(mapOf("syllabus_id" to syllabusId, "coin" to coin))
    }

    fun subscribeExam() {
        // Success shows the server message and reloads only the exam list.
        stExamViewModel.subscribeExam(mapOf("exam_id" to examId, "type" to subType))
    }

    fun getSyllabusHistory() {
        stExamViewModel.getSyllabusHistory()
    }

    private fun prepareFilePart(path: String): MultipartBody.Part {
        val file = File(path)
        val requestBody = file.asRequestBody("*/*".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData("syllabus", file.name, requestBody)
    }

    /**
     * fileList and the adapter are cleared together so the shown file matches what the next
     * request would send.
     */
    private fun clearForm() {
        edt_exam_name.setText("")
        edt_exam_date.setText("")
        edt_subject.setText("")
        edt_topic.setText("")
        fileList.clear()
        fileAdapter.clear()
    }

    /**
     * An empty list hides the recycler and shows the no-exam text. ERROR also lands here with an
     * empty list.
     */
    fun setExamAdapter(data: List<ExamListResponse.Data>) {
        if (data.isEmpty()) {
            rv_exam_list.gone()
            tv_no_exam.visible()
        } else {
            tv_no_exam.gone()
            rv_exam_list.visible()
            rv_exam_list.adapter = StExamListAdapter(requireActivity(), data, this)
        }
    }

    /**
     * The fragment is the rows' listener, so taps on the syllabus rows reach onDownloadClick. No
     * empty-state view is toggled here.
     */
    fun setSyllabusAdapter(data: List<SyllabusResponse.Data?>) {
        rv_syllabus.adapter = ExamListAdapter(requireActivity(), data, this)
    }

    fun setHistoryAdapter(data: List<SyllabusHistoryResponse.Data>) {
        rv_syllabus_history.adapter = SyllabusHistoryAdapter(requireActivity(), data)
    }

    /**
     * Saves [url] under /DradaLor with the name after its last "/".
     */
    fun downloadFile(url: String) {
        // The name is everything after the last "/": ".../docs/notes.pdf" gives "notes.pdf". A URL
        // without "/" gives lastIndexOf -1, so the whole string is used.
        val fileName = url.substring(url.lastIndexOf("/") + 1)
        val dirPath = Environment.getExternalStorageDirectory().toString() + "/DradaLor/"
        // Runs in the background; the listeners below report start, cancel, completion and
        // failure.
        PRDownloader.download(url, dirPath, fileName)
            .build()
            .setOnStartOrResumeListener { showToasty(requireActivity(), "File Download Start", "1") }
            .setOnCancelListener(DownloadIdCancelListener())
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    // The callback can arrive after the fragment is detached, where
                    // requireActivity would throw, so the toast is shown only while it is added.
                    if (isAdded) showToasty(requireActivity(), "$fileName downloaded", "1")
                }

                override fun onError(error: com.downloader.Error?) {
                    if (isAdded) showToasty(requireActivity(), "Download failed", "2")
                }
            })
    }

    /**
     * Runs for any response marked UNAUTHORIZED. It clears the loader and all prefs, shows the
     * message and tells the view model to log out.
     */
    private fun unauthorized(message: String?) {
        progressDialog.dismiss()
        Prefs.clearAllData(requireActivity())
        requireActivity().showToasty(message.toString(), "2")
        stExamViewModel.logout()
        // Login starts and the host activity finishes, so Back does not return to this screen.
        requireActivity().let {
            it.startActivity(Intent(it, LoginActivity::class.java))
            it.finish()
        }
    }

    /**
     * Any exception from show() is swallowed, so a dialog that cannot be shown leaves the screen
     * without a loader instead of crashing.
     */
    private fun loading() {
        try {
            progressDialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Seven observers, one per request type. Each handles all five statuses and dismisses the
     * loader on every outcome except LOADING.
     */
    fun setUpObserver() {
        stExamViewModel.stExamResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> loading()
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // A null body or null list counts as empty and shows the no-exam text.
                    setExamAdapter(it.data?.data.orEmpty())
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    setExamAdapter(emptyList())
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // A NETWORK_ERROR without a message dismisses the loader and shows nothing.
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common, ExamListRetryDialog(message, this))
                    }
                }
                Status.UNAUTHORIZED -> unauthorized(it.message)
            }
        }

        stExamViewModel.stSyllabusResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> loading()
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // A null list shows an empty store, like ERROR below.
                    setSyllabusAdapter(it.data?.data.orEmpty())
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    setSyllabusAdapter(emptyList())
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common, SyllabusListRetryDialog(message, this))
                    }
                }
                Status.UNAUTHORIZED -> unauthorized(it.message)
            }
        }

        stExamViewModel.buySyllabusResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> loading()
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // The purchase succeeded, so the flow goes on to downloadStatus with the same
                    // syllabusId and coin.
                    downloadStatus()
                }
                // Not enough coins: buy coins first, then SubscribePlanActivity buys this syllabus.
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message.toString(), "2")
                    // Passes the syllabus and its coin price with the "exam" tag to the coin plan
                    // screen.
                    requireActivity().startActivity(
                        SubscribePlanActivity.getStartIntent(requireActivity(), syllabusId, "exam", coin)
                    )
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common, BuySyllabusRetryDialog(message, this))
                    }
                }
                Status.UNAUTHORIZED -> unauthorized(it.message)
            }
        }

        stExamViewModel.downloadStatusResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> loading()
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // The file is fetched from the stored URL, then both catalogues reload so the
                    // rows show the new download status.
                    downloadFile(fileUrl)
                    getExamList()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message.toString(), "2")
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common, DownloadStatusRetryDialog(message, this))
                    }
                }
                Status.UNAUTHORIZED -> unauthorized(it.message)
            }
        }

        stExamViewModel.subscribeExamResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> loading()
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.data?.message.toString(), "1")
                    // Only the exam list reloads; the syllabus store is left as it was.
                    stExamViewModel.getExamList()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message.toString(), "2")
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common, SubscribeExamRetryDialog(message, this))
                    }
                }
                Status.UNAUTHORIZED -> unauthorized(it.message)
            }
        }

        stExamViewModel.stAddExamResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> loading()
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.data?.message.toString(), "1")
                    // The form and picked file are cleared only on success, so a retry after a
                    // network error still has the same inputs.
                    clearForm()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message.toString(), "2")
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common, AddExamRetryDialog(message, this))
                    }
                }
                Status.UNAUTHORIZED -> unauthorized(it.message)
            }
        }

        stExamViewModel.stUploadSyllabusResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> loading()
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.data?.message.toString(), "1")
                    clearForm()
                    // The history reloads so the new upload appears in its tab.
                    getSyllabusHistory()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message.toString(), "2")
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common, AddSyllabusRetryDialog(message, this))
                    }
                }
                Status.UNAUTHORIZED -> unauthorized(it.message)
            }
        }

        stExamViewModel.syllabusHistoryResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> loading()
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    setHistoryAdapter(it.data?.data.orEmpty())
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    setHistoryAdapter(emptyList())
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common, MessageDialogSetup(message, this))
                    }
                }
                Status.UNAUTHORIZED -> unauthorized(it.message)
            }
        }
    }

    /**
     * The row's id and type are stored before the call so a retry dialog repeats the same
     * subscription.
     */
    override fun onSubscribeClick(listPosition: Int, id: String, type: String) {
        examId = id
        subType = type
        subscribeExam()
    }

    // No row reports a plain exam tap.
    override fun onExamClick(listPosition: Int, id: String) {
    }

    /**
     * Free or already bought: download at once. Paid: buy with coins, then download.
     */
    override fun onDownloadClick(
        listPosition: Int, id: String, filePath: String, type: String, download_status: String, coin: String
    ) {
        // All three values are stored first: the buy, download-status and download steps read them
        // from fields, not parameters.
        syllabusId = id
        this.coin = coin
        fileUrl = filePath
        // Only a paid syllabus not yet marked downloaded ("1") goes through buying. A paid row
        // with status "0" calls buySyllabus; a free row calls downloadStatus whatever its status.
        if (type == "paid" && download_status != "1") {
            buySyllabus()
        } else {
            downloadStatus()
        }
    }

    override fun onCloseClick(listPosition: Int) {
        // Positions at or past the end are ignored. Only fileList changes here; the adapter is not
        // touched.
        if (listPosition < fileList.size) fileList.removeAt(listPosition)
    }

    override fun allGranted() {
        val intent = Intent(requireActivity(), NormalFilePickActivity::class.java)
        // The picker is limited to one file of the four listed types. Request code 1024 is checked
        // in onActivityResult.
        intent.putExtra("MaxNumber", 1)
        intent.putExtra(NormalFilePickActivity.SUFFIX, arrayOf("pdf", "doc", "docx", "txt"))
        startActivityForResult(intent, 1024)
    }

    /**
     * A plain denial does nothing; tapping the file row again asks once more.
     */
    override fun onDenied() {
    }

    /**
     * Shown when the permission can no longer be requested. The action lambda is empty.
     */
    override fun foreverDenied() {
        SnackBar.show(requireActivity(), false, requireActivity().getStr1(R.string.str_allow_storage), true, requireActivity().getStr1(R.string.enable)) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other request codes or a cancelled picker are ignored, which leaves the
        // current pick in place.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            // A result without the file list returns without changing the current pick.
            val list = data?.getParcelableArrayListExtra<NormalFile>("ResultPickFILE") ?: return
            val picked = ArrayList<FileModel>()
            for (f in list) {
                // The title is the last path segment; the full path is kept for the upload part.
                picked.add(FileModel(f.path.substring(f.path.lastIndexOf("/") + 1), f.path))
            }
            // One syllabus file per exam: a new pick replaces the old one.
            fileList.clear()
            fileAdapter.clear()
            fileList.addAll(picked)
            fileAdapter.addAll(picked)
        }
    }

    /**
     * Makes the fragment itself the view model owner, so the view model lives as long as the
     * fragment's scope.
     */
    class FragmentViewModelOwner(private val fragment: Fragment) : () -> ViewModelOwner {
        /**
         * Called each time Koin needs the owner, and always wraps the same fragment.
         */
        override fun invoke(): ViewModelOwner {
            return ViewModelOwner.from(fragment)
        }
    }

    /**
     * Always resolves StExamViewModel; a null qualifier or null parameters fall back to Koin's
     * defaults.
     */
    class StExamViewModelProvider(
        private val fragment: Fragment,
        private val qualifier: Qualifier?, private val owner: () -> ViewModelOwner, private val parameters: ParametersDefinition?
    ) : () -> ViewModel {
        override fun invoke(): ViewModel {
            // The owner is passed as a function, so the owner object is only created when Koin asks
            // for it.
            return fragment.getViewModel(qualifier, owner, StExamViewModel::class, parameters)
        }
    }

    /**
     * No-op: cancelling a download triggers no follow-up action here.
     */
    internal class DownloadIdCancelListener() : OnCancelListener {
        /**
         * Nothing runs on cancel: no toast, no state change.
         */
        override fun onCancel() {}
    }

    /**
     * Fills the shared message dialog with a Retry button that clears the loader, then reloads the
     * exam list. Missing views are skipped silently.
     */
    private class ExamListRetryDialog(private val message: String, private val fragment: StExamFragment) : (Dialog) -> Unit {
        /**
         * Fills the common dialog layout passed to showDialogN.
         */
        override fun invoke(dialog: Dialog) {
            dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = fragment.requireActivity().getStr(R.string.retry)
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                fragment.dismissLoader()
                // getExamList reloads both catalogues, not just the exam list.
                fragment.getExamList()
            }
        }
    }

    /**
     * Same layout as the other retry dialogs, but Retry clears the loader and then calls addExam
     * again. Absent views are skipped silently.
     */
    private class AddExamRetryDialog(private val message: String, private val fragment: StExamFragment) : (Dialog) -> Unit {
        override fun invoke(dialog: Dialog) {
            dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = fragment.requireActivity().getStr(R.string.retry)
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                fragment.dismissLoader()
                // Builds the request from the current form fields and fileList. Those still hold
                // the failed inputs, since only success clears the form.
                fragment.addExam()
            }
        }
    }

    /**
     * Retry dialog for a failed syllabus-list load: the loader is dismissed first, then getExamList
     * reloads both lists. Views not found are ignored.
     */
    private class SyllabusListRetryDialog(private val message: String, private val fragment: StExamFragment) : (Dialog) -> Unit {
        override fun invoke(dialog: Dialog) {
            dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = fragment.requireActivity().getStr(R.string.retry)
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                fragment.dismissLoader()
                // Same call as the exam list retry, so both catalogues reload.
                fragment.getExamList()
            }
        }
    }

    /**
     * Binds the message and a Retry label. On click, the loader is cleared before buySyllabus re-runs.
     * Absent views are skipped without error.
     */
    private class BuySyllabusRetryDialog(private val message: String, private val fragment: StExamFragment) : (Dialog) -> Unit {
        override fun invoke(dialog: Dialog) {
            dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = fragment.requireActivity().getStr(R.string.retry)
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                fragment.dismissLoader()
                // Reuses the syllabusId stored by the last onDownloadClick.
                fragment.buySyllabus()
            }
        }
    }

    /**
     * Shared retry layout. Tapping Retry dismisses the loader, then uploads the syllabus again. A
     * view missing from the dialog is silently ignored.
     */
    private class AddSyllabusRetryDialog(private val message: String, private val fragment: StExamFragment) : (Dialog) -> Unit {
        override fun invoke(dialog: Dialog) {
            dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = fragment.requireActivity().getStr(R.string.retry)
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                fragment.dismissLoader()
                // fileList still holds the file after a network error, so fileList[0] is present.
                fragment.addSyllabus()
            }
        }
    }

    /**
     * Retry for the download status check: the loader is dismissed, then downloadStatus runs again.
     * Views absent from the dialog layout are skipped silently.
     */
    private class DownloadStatusRetryDialog(private val message: String, private val fragment: StExamFragment) : (Dialog) -> Unit {
        override fun invoke(dialog: Dialog) {
            dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = fragment.requireActivity().getStr(R.string.retry)
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                fragment.dismissLoader()
                // Sends the syllabusId and coin of the last tapped row again. On success it
                // downloads fileUrl.
                fragment.downloadStatus()
            }
        }
    }

    /**
     * Retry for subscribing: the loader is cleared first, then subscribeExam is called again. Missing
     * dialog views are skipped without any error.
     */
    private class SubscribeExamRetryDialog(private val message: String, private val fragment: StExamFragment) : (Dialog) -> Unit {
        override fun invoke(dialog: Dialog) {
            dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = fragment.requireActivity().getStr(R.string.retry)
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                fragment.dismissLoader()
                // Repeats the subscription with the examId and subType of the last tap.
                fragment.subscribeExam()
            }
        }
    }

    /**
     * Used only for the syllabus history NETWORK_ERROR. Unlike the other retry dialogs, its click
     * action is a separate class, SyllabusHistoryClick.
     */
    class MessageDialogSetup(
        private val message: String,
        private val fragment: StExamFragment
    ) : ((Dialog) -> Unit) {
        /**
         * Shows the message and turns the submit button into a retry action; any view missing from the
         * layout is skipped silently.
         */
        override operator fun invoke(dialog: Dialog) {
            dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message

            // The label comes from the fragment's activity, so this must run while the fragment is
            // attached.
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = fragment.requireActivity().getStr(R.string.retry)
            // The click object holds the fragment, so Retry calls back into the same fragment
            // instance.
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener(SyllabusHistoryClick(fragment))
        }
    }

    /**
     * Ignores the clicked view. It clears the loader, then requests syllabus history.
     */
    private class SyllabusHistoryClick(private val fragment: StExamFragment) : (View) -> Unit {
        /**
         * Same two steps as the other retries: clear the loader, then repeat the failed request.
         */
        override fun invoke(view: View) {
            fragment.dismissLoader()
            fragment.getSyllabusHistory()
        }
    }
}
