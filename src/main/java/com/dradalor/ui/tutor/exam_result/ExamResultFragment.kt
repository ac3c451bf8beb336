/*
 * Lets a tutor record one exam's results for a classroom. Each student gets a row, filled in with
 * a student-picker dialog and a grade-picker dialog, and the result is sent through
 * ClassMarkViewModel. setUi reads class_id and class_name from the arguments, requests the class's
 * students and resets the shared lists. It also starts the row list with one empty
 * StudentDetailModel. The picked student id, name and grade are stored in the companion-object
 * lists at the row index held in pos or posGrade. On submit the row fields and the exam fields are
 * checked, addExamMarks sends every list, and on success the screen moves to EditClassFragment for
 * the same class. setUpObserver is called after each request, so every response is observed
 * against the view lifecycle.
 */
package com.dradalor.ui.tutor.exam_result

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ClassStudentResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.task_type.OnStatusClick
import com.dradalor.ui.student.task_type.StatusAdapter
import com.dradalor.ui.student.task_type.StatusModel
import com.dradalor.ui.tutor.edit_classroom.EditClassFragment
import com.dradalor.ui.tutor.exam_result.ViewModel.ClassMarkViewModel
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.asString
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.cynenix.ui.base.BaseFragment
import com.zb.dynamicaddlayout.adapter.StudentAdapter

import java.util.Calendar

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Receives the click callbacks of the student-picker adapter, the per-row StudentAdapter and the
 * grade StatusAdapter, so one fragment routes every choice into the shared lists.
 */
class ExamResultFragment : BaseFragment(R.layout.activity_exam_result),
    ClassStudentAdapter.OnStudentClick, StudentAdapter.OnSelectClick, OnStatusClick {
    lateinit var adapterMain: StudentAdapter
    lateinit var dataMain: List<StudentDetailModel>
    /**
     * Created in setUi holding the single value of intVal.
     */
    lateinit var listIndex: ArrayList<Int>
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    lateinit var parentLayout: LinearLayout
    lateinit var dialog: Dialog
    lateinit var dialogGrade: Dialog
    lateinit var gradeAdapter: StatusAdapter
    lateinit var classStudentAdapter: ClassStudentAdapter
    /**
     * Row index whose student field opened the picker. onSelect sets it and onStudentClick writes
     * the chosen student at this index.
     */
    var pos = 0
    /**
     * Row index whose grade field opened the grade dialog. onSelectGrade sets it and onStatusClick
     * reads it.
     */
    var posGrade = 0
    /**
     * Text view of the row in pos, refreshed with the chosen name so the row shows the selection
     * at once.
     */
    var tvName: AppCompatTextView? = null
    var tvGrade: AppCompatTextView? = null
    var intVal: Int = 1
    /**
     * Sent as class_id both when loading students and when adding marks, and passed on to
     * EditClassFragment after a successful submit.
     */
    var classId = ""
    private val classMarkViewModel: ClassMarkViewModel by viewModel()
    var className = ""
    /**
     * Two-digit month text kept from the last date picked.
     */
    var month = ""
    /**
     * Cleared and refilled with the six fixed grades each time showGradeDialog runs.
     */
    var gradeList = ArrayList<StatusModel>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    fun onBackPressed() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * Backing rows for StudentAdapter. Index i matches index i of the companion lists, and the
     * picker callbacks write the chosen name or grade into the row at pos or posGrade.
     */
    var dynamicViewModel: MutableList<StudentDetailModel> = ArrayList()
    fun setUi() {

        // Created before getClassStudent so the observer's LOADING branch has a dialog to show.
        progressDialog = MyCustomProgressDialog(requireActivity())
        // If the argument is absent, toString on null gives the text "null", so classId and
        // className are never empty strings.
        classId = arguments?.getString("class_id").toString()
        className = arguments?.getString("class_name").toString()
        requireView().findViewById<AppCompatEditText>(R.id.edt_classroom_name).setText(className)

        // Needs classId to be set above, because the request map reads it at this call.
        getClassStudent()
        // The companion lists are static and outlive this fragment, so clearing them here keeps
        // entries from an earlier visit out of this exam's submission.
        listOf(student_name, marks, grade, remarks, notes, idList, studentIdList, statusList, staticList).forEach { it.clear() }
        dynamicViewModel.clear()
        listIndex = ArrayList()
        dataMain = ArrayList<StudentDetailModel>()
        // Starts the form with exactly one empty row. Its index 0 is the first value pos can take.
        listIndex.add(intVal)
        dynamicViewModel.add(StudentDetailModel())
        view?.findViewById<RecyclerView>(R.id.rv_student)?.adapter =
            StudentAdapter(dynamicViewModel, this, requireActivity())

        // Casts the host to TutorDashboardActivity, so this fragment must be hosted there or the
        // cast throws.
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
        requireView().findViewById<View>(
            R.id.img_notification_toolbar
        ).setSafeOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    TuNotificationActivity::class.java
                )
            )
        }
        requireView().findViewById<AppCompatEditText>(R.id.edt_exam_date).setOnClickListener {
            // The picker opens on today's date, read from a fresh Calendar on every click.
            val c: Calendar = Calendar.getInstance()
            mYear = c.get(Calendar.YEAR)
            mMonth = c.get(Calendar.MONTH)
            mDay = c.get(Calendar.DAY_OF_MONTH)

            // on below line we are initializing our Date Picker Dialog
            val datePickerDialog = DatePickerDialog(
                requireActivity(),
                R.style.datepicker,

                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    // month is zero-based; pad it to two digits
                    val d = monthOfYear + 1
                    // Only the month is padded. For example, day 5 with monthOfYear 2 gives d = 3,
                    // month "03", and a field text of "5-03-" followed by the year.
                    if (d.toString().length == 1)
                        month = "0" + d
                    else
                        month = "" + d
                    requireView().findViewById<AppCompatEditText>(R.id.edt_exam_date)
                        .setText("$dayOfMonth-$month" + "-$year")
                },
                mYear.toInt(),
                mMonth.toInt(),
                mDay.toInt()
            )
            // The dialog's buttons exist only after show(), so their colours must be set after
            // this call and not before.
            datePickerDialog.show()

            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(Color.parseColor("#FF8800"))
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor("#FF8800"))
        }

        // Each check stops at the first failure and shows a toast. The row checks read the static
        // view references on StudentAdapter, not dynamicViewModel.
        requireView().findViewById<View>(R.id.btn_submit)
            .setSafeOnClickListener {
                Log.d(
                    "Student",
                    "setUi: " + StudentAdapter.edtGrade?.asString()
                )
                when {
                    // If a reference is null, the safe call gives null and toString gives "null",
                    // which is not empty, so that check passes.
                    StudentAdapter.edtStudentName?.text.toString().isEmpty() -> {
                        Toast.makeText(context, "enter student name", Toast.LENGTH_LONG).show()
                    }
                    StudentAdapter.edtMark?.text.toString().isEmpty() -> {
                        Toast.makeText(context, "enter marks", Toast.LENGTH_LONG).show()
                    }
                    StudentAdapter.edtGrade?.text.toString().isEmpty() -> {
                        Toast.makeText(context, "enter grade", Toast.LENGTH_LONG).show()
                    }
                    StudentAdapter.edtRemarks?.text.toString().isEmpty() -> {
                        Toast.makeText(context, "enter remarks", Toast.LENGTH_LONG).show()
                    }
                    StudentAdapter.edtNotes?.text.toString().isEmpty() -> {
                        Toast.makeText(context, "enter notes", Toast.LENGTH_LONG).show()
                    }
                    // Fails only when both radio references exist and neither button is checked. A
                    // null reference makes the comparison false, so the check passes.
                    StudentAdapter.rbPrivate?.isChecked?.not()==true &&
                    StudentAdapter.rbPublic?.isChecked?.not()==true -> {
                        Toast.makeText(context, "select result display", Toast.LENGTH_LONG).show()
                    }
                    StudentAdapter.rbEnable?.isChecked?.not()==true &&
                            StudentAdapter.rbDisable?.isChecked?.not()==true -> {
                        Toast.makeText(context, "select class statistics", Toast.LENGTH_LONG).show()
                    }
                    else -> {
                        Log.d("Student", "setUi: Success")
                        Log.d("Student", "setUi: $student_name")
                        Log.d("Student", "setUi: $marks")
                        Log.d("Student", "setUi: $grade")
                        Log.d("Student", "setUi: $remarks")
                        Log.d("Student", "setUi: $notes")
                        Log.d("Student", "setUi: $studentIdList")
                        Log.d("Student", "setUi: $statusList")
                        Log.d("Student", "setUi: $staticList")
                        // The row checks above pass first, then validate checks the exam fields,
                        // and only then is the request sent.
                        if (validate()) {
                            addExamMarks()
                        }
                    }
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the user from preferences on every resume. Removing the observers before
        // observing again keeps repeated resumes from stacking profile-image observers.
        classMarkViewModel.getUserFromPref()
        classMarkViewModel.user.removeObservers(viewLifecycleOwner)
        classMarkViewModel.user.observe(viewLifecycleOwner) { data ->
            Glide.with(this).load(data.profileImage).into(
                requireView().findViewById<ImageView>(
                    R.id.img_profile
                )
            )
        }
    }

    /**
     * Checks the class name, subject and total marks in that order. The first empty one gets an
     * error toast and focus, and the method returns false. The class-name field is prefilled in
     * setUi and sent as exam_name.
     */
    private fun validate(): Boolean {
        val edtClassName = requireView().findViewById<AppCompatEditText>(R.id.edt_classroom_name).asString()
        val edtSubject = requireView().findViewById<AppCompatEditText>(R.id.edt_subject).asString()
        val edtTotalMarks =  requireView().findViewById<AppCompatEditText>(R.id.edt_total_marks).asString()
        when {
            edtClassName.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_class_name), "2")
                requireView().findViewById<AppCompatEditText>(R.id.edt_classroom_name)
                    .requestFocus()
                return false
            }
            edtSubject.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_subject), "2")
                requireView().findViewById<AppCompatEditText>(
                    R.id.edt_subject
                ).requestFocus()
                return false
            }
            edtTotalMarks.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_exam_total_marks), "2")
                requireView().findViewById<AppCompatEditText>(
                    R.id.edt_total_marks
                ).requestFocus()
                return false
            }
        }
        return true
    }

    /**
     * Removes position from all nine companion lists, idList included, with no bounds check. Any
     * list with no entry at position makes removeAt throw, leaving the earlier lists already
     * shortened.
     */
    fun onDelete(v: android.view.View, position: Int) {
        student_name.removeAt(position)
        marks.removeAt(position)
        grade.removeAt(position)
        remarks.removeAt(position)
        notes.removeAt(position)
        idList.removeAt(position)
        statusList.removeAt(position)
        staticList.removeAt(position)
        studentIdList.removeAt(position)
    }

    /**
     * Sends only class_id, then attaches the observers that build the picker dialog from the
     * reply. The network-error retry calls this method again.
     */
    internal fun getClassStudent() {
        val field = mapOf(
            "class_id" to classId
        )
        classMarkViewModel.getClassStudent(field)
        setUpObserver()
    }

    /**
     * Adding the transaction to the back stack means Back returns to this form.
     */
    private fun replaceFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager
            .beginTransaction()
            .replace(R.id.frmContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun setUpObserver() {
        // Both observers are removed first, so calling this after every request leaves one
        // observer per LiveData instead of a growing number.
        classMarkViewModel.classStudentListResponse.removeObservers(viewLifecycleOwner)
        classMarkViewModel.addExamMarkResponse.removeObservers(viewLifecycleOwner)
        classMarkViewModel.classStudentListResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(requireActivity())
                    try {
                        // Any exception from show() is ignored, so a failed spinner does not stop
                        // the request flow.
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Only builds the student dialog. It is shown later by onSelect. The !! throws
                    // if the reply has no data.
                    showStudent(it.data!!.data)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                }
                // Clears stored preferences, shows the message, logs out through the view model,
                // opens LoginActivity and finishes the current activity.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    classMarkViewModel.logout()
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
                    // A retry dialog appears only when the result carries a message. Retry reloads
                    // the student list.
                    it.message?.let { message ->
                        showDialogN(
                            requireActivity(),
                            R.layout.dialog_common
                        ) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                message.format()
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                getClassStudent()
                            }
                        }
                    }
                }
            }
        }

        classMarkViewModel.addExamMarkResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(requireActivity())
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Passes the same class id and name to EditClassFragment as its arguments.
                    val bundle = Bundle()
                    bundle.putString("class_id", classId)
                    bundle.putString("class_name", className)
                    val fragment = EditClassFragment()
                    fragment.arguments = bundle
                    replaceFragment(fragment)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    classMarkViewModel.logout()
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
                        showDialogN(
                            requireActivity(),
                            R.layout.dialog_common
                        ) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                message.format()
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                // Retrying re-reads the exam fields and re-sends the current
                                // contents of the companion lists.
                                addExamMarks()
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Replaces studentIdList with each entry's studentName. A null entry adds the text "null", and
     * a null list throws at the !!.
     */
    private fun setData(dataList: List<ClassStudentResponse.Data?>?) {
        studentIdList.clear()
        dataList!!.forEach {
            studentIdList.add(it?.studentName.toString())
        }
    }

    /**
     * Builds the picker dialog but does not show it. Until this runs, dialog is uninitialised and
     * onSelect falls into its catch branch.
     */
    fun showStudent(data: List<ClassStudentResponse.Data?>?) {
        dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_std)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        val layoutParams = WindowManager.LayoutParams()
        // Starts from the window's current attributes so only width, height and gravity change:
        // full width, wrapped height, centred.
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams

        val cancel = dialog.findViewById<ImageView>(R.id.cancel)
        val rvStd = dialog.findViewById<RecyclerView>(R.id.rvStd)

        val tvTitle = dialog.findViewById<AppCompatTextView>(R.id.tv_title)
        tvTitle.text = getString(R.string.select_student)

        // The adapter calls onStudentClick with the chosen name and id. The !! throws if the reply
        // list is null.
        classStudentAdapter = ClassStudentAdapter(requireActivity(), data!!, this)
        rvStd.layoutManager = LinearLayoutManager(
            requireActivity(), LinearLayoutManager.VERTICAL, false
        )
        rvStd.adapter = classStudentAdapter

        cancel.setSafeOnClickListener {
            dialog.dismiss()
        }


    }

    /**
     * True only for 0 up to size - 1. For a list of size 2, indexes 0 and 1 pass, while 2 and -1
     * fail.
     */
    fun indexExists(list: ArrayList<*>, index: Int): Boolean {
        return index >= 0 && index < list.size

    }

    /**
     * If row pos already has a name, its id and name are overwritten in place. Otherwise a
     * repeated id is rejected and a new entry is appended. The append only lands at index pos when
     * rows are filled in order. For example, with two names stored, picking for row 1 replaces
     * index 1 and picking for row 2 appends at index 2. Replacing an existing row still rejects
     * an id already held by another row.
     */
    override fun onStudentClick(listPosition: Int, name: String, id: String) {
        try {
            when {
                indexExists(student_name, pos) && studentIdList.indexOf(id).let { it == -1 || it == pos } -> {
                    studentIdList[pos] = id
                    student_name[pos] = name
                    dynamicViewModel[pos].edtStudent = name
                    tvName?.text = name
                    dialog.dismiss()

                }
                studentIdList.contains(id) -> {
                    requireActivity().showToasty("Student Already Exits", "1")
                }
                else -> {
                    studentIdList.add(id)
                    student_name.add(name)
                    dynamicViewModel[pos].edtStudent = name
                    tvName?.text = name
                    dialog.dismiss()

                }
            }
        } catch (e: Exception) {
            // On any exception in the branches above, the id and name are appended without the
            // duplicate check and the dialog is left open.
            studentIdList.add(id)
            dynamicViewModel[pos].edtStudent = name
            student_name.add(name)
        }

    }

    override fun onSelect(listPosition: Int, edtName: AppCompatTextView) {
        // pos and tvName must be set before the dialog opens, because onStudentClick uses them to
        // choose the row to fill.
        pos = listPosition
        tvName = edtName
        try {
            dialog.show()
        } catch (e: Exception) {
            // Reached when dialog was never built, as before a successful student reply, where
            // reading the uninitialised property throws.
            requireActivity().showToasty("Please, add student in classroom,There are no student in this classroom","2")
        }
    }

    /**
     * Removes the row's entry from every parallel list at the same index so they stay aligned. A
     * list with no entry at that position is left as it is.
     */
    override fun onDelete(listPosition: Int) {
        if (indexExists(student_name, listPosition)) student_name.removeAt(listPosition)
        if (indexExists(studentIdList, listPosition)) studentIdList.removeAt(listPosition)
        if (indexExists(marks, listPosition)) marks.removeAt(listPosition)
        if (indexExists(grade, listPosition)) grade.removeAt(listPosition)
        if (indexExists(remarks, listPosition)) remarks.removeAt(listPosition)
        if (indexExists(notes, listPosition)) notes.removeAt(listPosition)
        if (indexExists(statusList, listPosition)) statusList.removeAt(listPosition)
        if (indexExists(staticList, listPosition)) staticList.removeAt(listPosition)
    }

    override fun onSelectGrade(listPosition: Int, edtName: AppCompatTextView) {
        // Stores the row index and its text view for onStatusClick, then builds and shows a new
        // grade dialog.
        posGrade = listPosition
        tvGrade = edtName
        try {
            showGradeDialog()
        } catch (e: Exception) {
            requireActivity().showToasty("Please, add student in classroom,There are no student in this classroom","2")
        }
    }

    internal fun addExamMarks() {
        // The exam name comes from the class-name field. The date is the day-month-year text set
        // by the picker, or empty if no date was picked.
        val field = mapOf(
            "class_id" to classId,
            "exam_name" to requireView().findViewById<AppCompatEditText>(R.id.edt_classroom_name).asString(),
            "subject" to requireView().findViewById<AppCompatEditText>(R.id.edt_subject).asString(),
            "total_marks" to requireView().findViewById<AppCompatEditText>(R.id.edt_total_marks).asString(),
            "exam_date" to requireView().findViewById<AppCompatEditText>(R.id.edt_exam_date).asString(),
        )
        // The lists are sent as parallel arrays: index i of each list is meant to belong to the
        // same row.
        classMarkViewModel.addExamMarks(
            params = field,
            students = studentIdList,
            marks = marks,
            grade = grade,
            remark = remarks,
            notes = notes,
            display_status = statusList,
            class_static = staticList
        )
        // Re-attaches both observers so the reply to this request is handled.
        setUpObserver()
    }

    /**
     * Shared by every instance and kept across fragment recreation. setUi clears all of them
     * except one when the form opens, and the onDelete overloads remove entries by row index.
     */
    companion object {
        var student_name = ArrayList<String>()
        var marks = ArrayList<String>()
        var grade = ArrayList<String>()
        var remarks = ArrayList<String>()
        var notes = ArrayList<String>()
        var idList = ArrayList<String>()
        var studentIdList = ArrayList<String>()
        var statusList = ArrayList<String>()
        var staticList = ArrayList<String>()
    }

    /**
     * Reuses the student dialog layout with a different title and a StatusAdapter in place of the
     * student adapter.
     */
    fun showGradeDialog() {
        dialogGrade = Dialog(requireActivity())
        dialogGrade.setContentView(R.layout.dialog_std)
        dialogGrade.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogGrade.setCancelable(true)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialogGrade.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialogGrade.window!!.attributes = layoutParams

        val cancel = dialogGrade.findViewById<ImageView>(R.id.cancel)
        val rvStd = dialogGrade.findViewById<RecyclerView>(R.id.rvStd)

        val tvTitle = dialogGrade.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = getString(R.string.select_status)

        // Clearing first keeps repeated openings from stacking duplicate grades. The six entries
        // have ids "1" to "6", but only their titles are stored.
        gradeList.clear()
        gradeList.add(StatusModel("1", "A1"))
        gradeList.add(StatusModel("2", "A2"))
        gradeList.add(StatusModel("3", "B1"))
        gradeList.add(StatusModel("4", "B2"))
        gradeList.add(StatusModel("5", "C1"))
        gradeList.add(StatusModel("6", "C2"))

        gradeAdapter = StatusAdapter(requireActivity(), gradeList, this)
        rvStd.layoutManager = LinearLayoutManager(
            requireActivity(), LinearLayoutManager.VERTICAL, false
        )
        rvStd.adapter = gradeAdapter

        cancel.setSafeOnClickListener {
            dialogGrade.dismiss()
        }
        dialogGrade.show()
    }

    override fun onStatusClick(listposition: Int, title: String) {
        try {
            when {
                // Overwrites the grade in place when the row already has one, otherwise appends.
                // The append lands at posGrade only when grades are picked in row order. For
                // example, with one grade stored, picking for row 2 appends at index 1.
                indexExists(grade, posGrade) -> {
                    grade[posGrade] = title
                    dynamicViewModel[posGrade].edtGrade = title
                    tvGrade?.text = title
                    dialogGrade.dismiss()
                }
                else -> {
                    grade.add(title)
                    dynamicViewModel[posGrade].edtGrade = title
                    tvGrade?.text = title
                    dialogGrade.dismiss()
                }
            }
        } catch (e: Exception) {
            // On an exception the grade is appended and the dialog closed, without updating
            // tvGrade.
            dynamicViewModel[posGrade].edtGrade = title
            grade.add(title)
            dialogGrade.dismiss()
        }
    }

    override fun onPriorityClick(listposition: Int, title: String) {
    }

    fun setValue(pos: Int) {
    }
}
