/*
 * Shows a screen where a student picks one of their own exams from a server-loaded list and
 * submits marks, total marks, grade and remark for it. On creation the exam list is requested
 * through the view model. Observers, registered once, turn each response state into a progress
 * dialog, the exam picker dialog, a logout or a retry dialog. Picking a row calls back
 * onExamClick, which stores the exam id and fills the name and date fields. Submitting validates
 * the form, sends the values, and on success leaves through onBackPressed back to the dashboard.
 */
package com.dradalor.ui.student.st_own_exam_list

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.OwnExamListResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.own_exam.OwnExamListAdapter
import com.dradalor.ui.student.own_exam.ViewModel.OwnExamViewModel
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.asString
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.cynenix.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_own_exam.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * Implements the adapter's click callback so that rows in the picker dialog report their selection
 * back to this activity.
 */
class OwnExamActivity : BaseActivity(), OwnExamListAdapter.OnExamClick {

    /**
     * Assigned only in showExamDialog once the list has loaded; touching it before then throws,
     * which the exam name click handler relies on.
     */
    lateinit var dialog: Dialog
    lateinit var ownExamListAdapter: OwnExamListAdapter
    private val ownExamViewModel by viewModel<OwnExamViewModel>()
    /**
     * Id of the chosen exam, empty until onExamClick sets it; sent as exam_id, while validate
     * checks only the name field.
     */
    var examId = ""
    /**
     * Keeps both LiveData observers from being registered twice, since setUpObserver runs from
     * getExamList and from every addExamMarks call.
     */
    private var observersSet = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_own_exam)
        setUi()

    }

    fun setUi() {
        // progressDialog comes from BaseActivity and must exist before getExamList, because the
        // list observer shows it while loading.
        progressDialog = MyCustomProgressDialog(this)
        getExamList()
        img_menu.setImageResource(R.drawable.ic_back1)
        img_menu.setSafeOnClickListener {
            hideKeyboard()
            onBackPressed()
        }
        // Before the list arrives, dialog is an uninitialized lateinit, so show() throws and the
        // toast appears instead.
        edt_exam_name.setSafeOnClickListener {
            try {
                dialog.show()
            }catch(e:Exception){
                showToasty("Please add exam","2")
            }
        }
        btn_add_marks.setSafeOnClickListener {
            addExamMarks()
        }
        img_profile.setSafeOnClickListener {
            startActivity(Intent(this, StProfileActivity::class.java))
        }
    }

    /**
     * Every back navigation restarts the dashboard with is_show set to "true" and finishes this
     * screen; a successful marks submission also leaves this way.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        startActivity(Intent(this, StDashboardActivity::class.java).putExtra("is_show", "true"))
        finish()
    }

    override fun onResume() {
        super.onResume()
        // change the image
        ownExamViewModel.getUserFromPref()
        ownExamViewModel.user.removeObservers(this)
        ownExamViewModel.user.observe(this) {
            Glide.with(this).load(it.profileImage).into(
                img_profile
            )
        }
    }


    /**
     * The request starts before observers attach; after the first call setUpObserver returns at
     * once, so a retry only re-requests.
     */
    fun getExamList() {
        ownExamViewModel.getOwnExamList()

        setUpObserver()
    }

    fun setUpObserver() {
        if (observersSet) return
        observersSet = true
        ownExamViewModel.ownExamResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        // show() can throw if the window is no longer usable; the exception is
                        // swallowed and loading continues without the dialog.
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Builds a fresh picker from the non-null entries but does not show it; the
                    // user opens it by tapping the exam name field. The !! throws if the payload's
                    // list is null.
                    showExamDialog(it.data?.data!!.filterNotNull())
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                }

                // An unauthorized response clears stored preferences, logs out, opens the login
                // screen and closes this one.
                Status.UNAUTHORIZED -> {
                    Prefs.clearAllData(this)
                    progressDialog.dismiss()
                    //logout
                    showToasty(it.message!!, "2")
                    ownExamViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // The retry dialog appears only when a message is present; its button is
                    // relabelled and re-requests the exam list.
                    it.message?.let { message ->
                        showDialogN(this, R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)
                                ?.text = message
                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.text = getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.setSafeOnClickListener {
                                    dismissLoader()
                                    getExamList()
                                }
                        }
                    }
                }
                else -> {}
            }
        }

        //add exam marks observer
        ownExamViewModel.addExamMarksResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                // A successful submission leaves the screen through onBackPressed, which opens the
                // dashboard.
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    onBackPressed()
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    //logout
                    Prefs.clearAllData(this)
                    showToasty(it.message!!, "2")
                    ownExamViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        showDialogN(this, R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)
                                ?.text = message
                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.text = getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.setSafeOnClickListener {
                                    dismissLoader()
                                    // Retry goes through addExamMarks again, so the current field
                                    // values are revalidated and resent.
                                    addExamMarks()
                                }
                        }
                    }
                }
                else -> {}
            }
        }


    }


    /**
     * Each call replaces both dialog and the adapter, so the field always refers to the picker for
     * the latest list.
     */
    fun showExamDialog(data: List<OwnExamListResponse.Data>) {
        dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_std)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        // Existing window attributes are copied first so only width, height and gravity change:
        // full width, wrapped height, centred.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        val closeIV = dialog.findViewById(R.id.ivTips) as ImageView
        val rvStd = dialog.findViewById(R.id.rvStd) as RecyclerView
        (dialog.findViewById(R.id.titleLTV) as AppCompatTextView).text =
            getString(R.string.select_exam)

        // Passing the activity as listener routes row taps to onExamClick.
        ownExamListAdapter = OwnExamListAdapter(this, data, this)
        rvStd.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvStd.adapter = ownExamListAdapter

        closeIV.setSafeOnClickListener {
            dialog.dismiss()
        }

    }

    /**
     * Stores the id, converts and shows the date, fills the name and closes the picker;
     * listPosition is not used.
     */
    override fun onExamClick(listPosition: Int, examId: String, name: String, date: String) {
        this.examId = examId
        setDataCraving(date)
        edt_exam_name.setText(name)
        dialog.dismiss()

    }

    /**
     * The request is built only when validate passes; the five form values are read as strings,
     * with examId under exam_id.
     */
    fun addExamMarks() {
        if (validate()) {
            val params = mapOf(
                "exam_id" to examId,
                "total_marks" to edt_total_marks.asString(),
                "marks" to edt_marks.asString(),
                "grade" to edt_grade.asString(),
                "remark" to edt_remarks.asString()
            )
            ownExamViewModel.addExamMarks(params)
            setUpObserver()

        }
    }

    /**
     * Fields are checked in form order and the first empty one wins. For example, with a name
     * filled and total marks empty, the total marks error shows, that field takes focus, and false
     * is returned without checking the rest.
     */
    private fun validate(): Boolean {
        val examName = edt_exam_name.asString()
        val marks = edt_marks.asString()
        val totalMarks = edt_total_marks.asString()
        val grade = edt_grade.asString()
        val remarks = edt_remarks.asString()

        if (examName.isEmpty()) {
            showToasty(getString(R.string.error_exam_name), "2")
            edt_exam_name.requestFocus()
            return false
        }

        if (totalMarks.isEmpty()) {
            showToasty(getString(R.string.error_exam_total_marks), "2")
            edt_total_marks.requestFocus()
            return false
        }

        if (marks.isEmpty()) {
            showToasty(getString(R.string.error_exam_marks), "2")
            edt_marks.requestFocus()
            return false
        }

        if (grade.isEmpty()) {
            showToasty(getString(R.string.error_grade), "2")
            edt_grade.requestFocus()
            return false
        }

        if (remarks.isEmpty()) {
            showToasty(getString(R.string.error_remarks), "2")
            edt_remarks.requestFocus()
            return false
        }

        return true
    }

    /**
     * Reorders a year-month-day string into day-month-year for display. If parsing fails, only the
     * stack trace is printed and the date field keeps its previous text.
     */
    fun setDataCraving(date2:String) {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        try {
            val date = sdf.parse(date2)
            val string = SimpleDateFormat("dd-MM-yyyy").format(date)
            edt_exam_date.setText(string)
            println("Date is: $date")
        } catch (e: ParseException) {
            e.printStackTrace();
        }
    }
}
