/*
 * Loads one exam's marks through ExamMarkViewModel and shows them read-only to a parent. setUi
 * reads "class_id" and "exam_id" from the arguments, hides the download icon and wires the
 * toolbar. getExamMarks then sends the request and attaches the response observer. On success,
 * setData fills the text fields, reformats the exam date, and builds a grade legend and a pie
 * chart through setChart. The six grades, their counts and their colours live in parallel lists
 * indexed 0 to 5, and a "private" display status narrows both legend and chart to the student's
 * own grade.
 */
package com.dradalor.ui.parents.pa_classroom

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.TutorExamMarksResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.pa_notification.PaNotificationFragment
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.parents.parents_profile.ParentsProfileActivity
import com.dradalor.ui.student.st_exam_marks.DataAdapter
import com.dradalor.ui.student.st_exam_marks.ViewModel.ExamMarkViewModel
import com.dradalor.ui.tutor.exam_result.GradeModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.getStr
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.cynenix.ui.base.BaseFragment
import org.koin.android.viewmodel.ext.android.viewModel
import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * One exam mark of the parent's student, read only: the exam, the mark and grade, and the class's
 * grade spread as a pie. Opened by PaClassFragment with the arguments "class_id" and "exam_id".
 */
class PaExamFragment : BaseFragment(R.layout.fragment_st_exam_marks) {
    private val examMarkViewModel: ExamMarkViewModel by viewModel()
    var classId = ""
    var examId = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    override fun onResume() {
        super.onResume()
        examMarkViewModel.getUserFromPref()
        examMarkViewModel.user.removeObservers(viewLifecycleOwner)
        examMarkViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this).load(it.profileImage).into(requireView().findViewById<ImageView>(R.id.img_profile))
        }
    }

    fun setUi() {
        progressDialog = MyCustomProgressDialog(requireActivity())
        // A missing argument becomes the text "null" through toString() and is sent as that id.
        classId = arguments?.getString("class_id").toString()
        examId = arguments?.getString("exam_id").toString()
        // The parent only reads the marks: no saving of the sheet.
        requireView().findViewById<View>(R.id.img_download).gone()
        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            requireActivity().hideKeyboard()
            (activity as ParentsDashboardActivity).toggleDrawer()
        }
        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), ParentsProfileActivity::class.java))
        }
        requireView().findViewById<View>(R.id.img_notification_toolbar).setSafeOnClickListener {
            replaceFragment(PaNotificationFragment())
        }
        getExamMarks()
    }

    private fun replaceFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction().replace(R.id.frmContainer, fragment).commit()
    }

    private fun getExamMarks() {
        examMarkViewModel.getExamMark(mapOf("class_id" to classId, "exam_id" to examId))
        setUpObserver()
    }

    fun setUpObserver() {
        examMarkViewModel.examMarkResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (_: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // With no data, every field is cleared, every count shows "0" and the full
                    // class legend is drawn.
                    setData(it.data?.data)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    // An error swaps the marks panel for the no-data panel; a later success in
                    // setData swaps them back.
                    requireView().findViewById<View>(R.id.ns_exam_marks).gone()
                    requireView().findViewById<View>(R.id.ll_no_data_exam_marks).visible()
                    showToasty(requireActivity(), it.message.toString(), "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // On an expired session, stored data and the view model's user are cleared,
                    // then login replaces the host activity.
                    Prefs.clearAllData(requireActivity())
                    showToasty(requireActivity(), it.message.toString(), "2")
                    examMarkViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // A null message shows no dialog.
                    it.message?.let { msg ->
                        showDialogN(requireActivity(), R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = msg
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = getStr(requireActivity(), R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                dismiss()
                                // Retry sends the same class and exam ids again.
                                getExamMarks()
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Shared setter for this layout's text views; a null value leaves the view empty.
     */
    private fun text(id: Int, value: String?) {
        requireView().findViewById<AppCompatTextView>(id).text = value
    }

    private fun setData(data: TutorExamMarksResponse.Data?) {
        text(R.id.tv_classroom, data?.className)
        text(R.id.tv_subject, data?.subject)
        text(R.id.tv_exam_name, data?.examName)
        text(R.id.tv_marks_score, data?.marks)
        text(R.id.tv_total_marks, data?.totalMarks)
        text(R.id.tv_grade, data?.grade)
        text(R.id.tv_subject_name, data?.subject)
        requireView().findViewById<AppCompatEditText>(R.id.edt_notes).setText(data?.remark)
        try {
            // Turns the server's yyyy-MM-dd into dd-MM-yyyy by parsing and then formatting. A null
            // date becomes "null" and fails to parse. The ParseException is swallowed, which
            // leaves the field as it was.
            text(R.id.tv_exam_date, SimpleDateFormat("dd-MM-yyyy").format(SimpleDateFormat("yyyy-MM-dd").parse(data?.examDate.toString())!!))
        } catch (e: ParseException) {
        }
        // The class's count per grade, in the order of the six chart colours.
        val grades = listOf("A1", "A2", "B1", "B2", "C1", "C2")
        val t = data?.totalGrade
        // A missing totals object and a missing count both read as "0". Counts stay strings as
        // sent, and index i matches grades[i].
        val counts = listOf(t?.a1, t?.a2, t?.b1, t?.b2, t?.c1, t?.c2).map { it ?: "0" }
        listOf(R.id.tv_a1, R.id.tv_a2, R.id.tv_b1, R.id.tv_b2, R.id.tv_c1, R.id.tv_c2).forEachIndexed { i, id -> text(id, counts[i]) }
        val colors = listOf(R.color.chart_color1, R.color.chart_color2, R.color.chart_color3,
            R.color.chart_color4, R.color.chart_color5, R.color.chart_color6).map { ContextCompat.getColor(requireActivity(), it) }
        // Drops the alpha byte and prints six hex digits, so 0xFF3366CC becomes "#3366CC".
        val hex = colors.map { String.format("#%06X", 0xFFFFFF and it) }

        val gradeList = ArrayList<GradeModel>()
        // Only the exact string "private" picks this branch; null or any other value shows the
        // whole class.
        if (data?.displayStatus == "private") {
            // Only the student's own grade is shown, never the class's spread.
            requireView().findViewById<View>(R.id.ll_student).gone()
            requireView().findViewById<View>(R.id.ll_single_student).visible()
            text(R.id.tv_student_grade, data.grade.toString())
            // indexOf gives -1 for a null grade or one outside A1 to C2, and then no legend item
            // and no slice are added.
            val i = grades.indexOf(data.grade)
            if (i >= 0) gradeList.add(GradeModel(grades[i], hex[i]))
            // A single entry of 1 fills the whole pie. With percent values on, it reads 100% and
            // is drawn in that grade's own colour.
            setChart(if (i >= 0) listOf(PieEntry(1f, grades[i], "")) else emptyList(), if (i >= 0) listOf(colors[i]) else colors)
        } else {
            grades.forEachIndexed { i, g -> gradeList.add(GradeModel(g, hex[i])) }
            // Slice size is the grade count, and a non-numeric count becomes 0. For example,
            // counts 2, 2, 4, 0, 0, 0 give slices of 25%, 25% and 50%.
            setChart(grades.indices.map { PieEntry(counts[it].toFloatOrNull() ?: 0f, grades[it], "") }, colors)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_data).apply {
            // Four columns, so the six legend items take two rows: four, then two.
            layoutManager = GridLayoutManager(requireActivity(), 4)
            adapter = DataAdapter(requireActivity(), gradeList)
        }
        // Restores the marks panel in case an earlier error switched to the no-data panel.
        requireView().findViewById<View>(R.id.ns_exam_marks).visible()
        requireView().findViewById<View>(R.id.ll_no_data_exam_marks).gone()
    }

    private fun setChart(entries: List<PieEntry>, colors: List<Int>) {
        val chart = requireView().findViewById<PieChart>(R.id.chartCompleted)
        // Dropping the old data first keeps slices from a previous render out of the new chart.
        chart.clear()
        // Values are drawn as shares of the total, which PercentFormatter then suffixes with %.
        chart.setUsePercentValues(true)
        chart.description.isEnabled = false
        chart.setDrawHoleEnabled(false)
        chart.setHoleColor(Color.WHITE)
        chart.setDrawEntryLabels(false)
        chart.legend.isEnabled = false
        val dataSet = PieDataSet(ArrayList(entries), "")
        // Colours pair with entries by position, which is why the private branch passes its
        // grade's single colour.
        dataSet.colors = ArrayList(colors)
        val pieData = PieData(dataSet)
        pieData.setValueFormatter(PercentFormatter())
        pieData.setValueTextSize(16f)
        pieData.setValueTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
        chart.data = pieData
        chart.setNoDataText("No data found!")
        chart.invalidate()
    }
}
