/*
 * Shows one exam's marks for a student and can save a snapshot of the marks view as an image.
 * setUi reads the class and exam ids from the arguments and requests the marks; setUpObserver
 * routes each response state to the progress dialog, an error view, a retry dialog, a logout, or
 * setData. setData fills the text views and turns the grade totals into parallel name and mark
 * lists. It then picks a layout from displayStatus and classStatic, filling gradeList for a
 * four-column DataAdapter grid and drawing either a multi-slice or a single-slice pie chart. The
 * download button asks for storage permissions, and allGranted then writes cs_img to a timestamped
 * PNG and registers it with the media scanner.
 */
package com.dradalor.ui.student.st_exam_marks

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.TutorExamMarksResponse
import com.dradalor.enums.Status
import com.dradalor.permission.PermissionChecker
import com.dradalor.permission.PermissionStatus
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_exam_marks.ViewModel.ExamMarkViewModel
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.ui.tutor.exam_result.GradeModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.SnackBar
import com.dradalor.utils.getStr
import com.dradalor.utils.getStr1
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.MPPointF
import com.cynenix.ui.base.BaseFragment

import org.koin.android.viewmodel.ext.android.viewModel

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Acts as its own PermissionStatus, so the storage permission outcome comes back through
 * allGranted, foreverDenied and onDenied.
 */
class StExamMarksFragment : BaseFragment(R.layout.fragment_st_exam_marks), PermissionStatus{
    /**
     * Assigned only in setData, in every display branch except private with disabled class stats;
     * nothing shown here reads it.
     */
    lateinit var dataAdapter:DataAdapter
    /**
     * Filled in setUi from the fragment arguments and sent in both the first request and each
     * network-error retry.
     */
    var classId = ""
    var examId = ""
    private val examMarkViewModel: ExamMarkViewModel by viewModel()
    /**
     * The one list handed to DataAdapter; setData clears and refills this same instance on each
     * successful response.
     */
    private var gradeList:ArrayList<GradeModel> = arrayListOf()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }
    /**
     * Must run after the view exists, since every lookup below is forced with !!. The progress
     * dialog is created before getExamMarks because the observer's LOADING branch shows it.
     */
    fun setUi(){
        progressDialog = MyCustomProgressDialog(requireActivity())
        // A missing argument gives a null String?, and toString on it gives the text "null", which
        // is then sent as the id.
        classId = arguments?.getString("class_id").toString()
        examId = arguments?.getString("exam_id").toString()
        getExamMarks()



        // Casts the host to StDashboardActivity, so this fragment must be hosted by that activity
        // or the click throws ClassCastException.
        view?.findViewById<View>(R.id.img_menu)!!.setSafeOnClickListener {
            hideKeyboard(requireActivity())
            (activity as StDashboardActivity).toggleDrawer()
        }
        view?.findViewById<View>(R.id.img_profile)!!.setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(),StProfileActivity::class.java))
        }
        view?.findViewById<View>(R.id.img_notification_toolbar)!!.setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), NotificationActivity::class.java))
        }
        view?.findViewById<View>(R.id.img_download)!!.setSafeOnClickListener {
            // Passes this fragment as the PermissionStatus receiver, so the result is handled by
            // the three overrides below rather than here.
            PermissionChecker(
                requireActivity(),
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }
    /**
     * Dismisses the progress dialog on both paths, but only the success path tells the user; a
     * failed save is only logged.
     */
    override fun allGranted() {
        progressDialog.show()
        // cs_img is the container that gets captured; if it is absent from the layout, the !!
        // throws before anything is saved.
        val res = view?.findViewById<View>(R.id.cs_img)
        if (saveBitMap(requireActivity(), res!!) != null) {
            progressDialog.dismiss()
            showToasty(requireActivity(), "Image Saved Successfully", "1")
            Log.i(
                "TAG",
                "Drawing saved to the gallery!"
            )
        } else {
            progressDialog.dismiss()
            Log.i(
                "TAG",
                "Oops! Image could not be saved."
            )
        }
    }
    /**
     * Shows a snackbar asking for storage access, with the enable text as its action and an empty
     * action callback.
     */
    override fun foreverDenied() {
        SnackBar.show(requireActivity(), false, requireActivity().getStr1(R.string.str_allow_storage), true,requireActivity().getStr1(R.string.enable)){}
    }
    /**
     * A plain denial does nothing, so the user can tap download again to be asked again.
     */
    override fun onDenied() {}

    /**
     * Reloads the stored user on every resume. Old observers are removed first; otherwise each
     * resume would add another observer on the same owner and load the profile image once per
     * stacked observer.
     */
    override fun onResume() {
        super.onResume()
        examMarkViewModel.getUserFromPref()
        examMarkViewModel.user.removeObservers(viewLifecycleOwner)
        examMarkViewModel.user.observe(viewLifecycleOwner){ response->
            Glide.with(this).load(response.profileImage).into(view?.findViewById<ImageView>(R.id.img_profile)!!)
        }
    }
    /**
     * Builds a multi-slice pie where slice i is labelled keyList[i] and sized by valueList[i].
     * Percent mode shows each slice's share of the total, so values 2, 3 and 5 show 20%, 30% and
     * 50%. valueList must be at least as long as keyList, and every value must parse as a float.
     */
    private fun setChart(keyList:List<String>, valueList:List<String>) {
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.clear()
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setUsePercentValues(true)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.description.isEnabled = false
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setExtraOffsets(5F, 10F, 5F, 5F)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setDragDecelerationFrictionCoef(0.95f)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.centerText = ""
        // With the hole turned off, the hole colour, radii and transparent-circle settings below
        // only take effect if the hole is turned back on.
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setDrawHoleEnabled(false)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setHoleColor(Color.WHITE)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setTransparentCircleColor(Color.WHITE)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setTransparentCircleAlpha(110)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.holeRadius = 58f
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.transparentCircleRadius = 61f
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setDrawCenterText(true)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.rotationAngle = 0F
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.isRotationEnabled = true
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.isHighlightPerTapEnabled = true
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setDrawEntryLabels(false)
        // These later assignments override the ones a few lines up, so rotation and tap
        // highlighting both end up disabled.
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.isRotationEnabled = false
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.isHighlightPerTapEnabled = false
        val entries = ArrayList<PieEntry>()

        // For an empty keyList this is -1, so the range 0..-1 is empty and the chart gets no
        // entries.
        val count = keyList.size-1
        for (i in 0..count){
            entries.add(PieEntry(valueList[i].toFloat(), keyList[i],""))
        }
        val dataSet = PieDataSet(entries, "")
        dataSet.setDrawIcons(false)
        dataSet.sliceSpace = 0f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f
        // Six colours for the slices; MPAndroidChart picks colour index modulo the list size, so a
        // seventh slice reuses the first colour.
        val colors: ArrayList<Int> = ArrayList()
        colors.add(ContextCompat.getColor(requireActivity(), R.color.chart_color1))
        colors.add(ContextCompat.getColor(requireActivity(), R.color.chart_color2))
        colors.add(ContextCompat.getColor(requireActivity(), R.color.chart_color3))
        colors.add(ContextCompat.getColor(requireActivity(), R.color.chart_color4))
        colors.add(ContextCompat.getColor(requireActivity(), R.color.chart_color5))
        colors.add(ContextCompat.getColor(requireActivity(), R.color.chart_color6))

        val chartLegend = view?.findViewById<PieChart>(R.id.chartCompleted)!!.legend
        chartLegend.form = Legend.LegendForm.CIRCLE
        chartLegend.formSize = 25f
        dataSet.colors = colors
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.legend.isWordWrapEnabled = true
        // The chart legend is hidden, so the legend form and size settings above have no visible
        // effect; the grade names are listed in the rv_data grid instead.
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.legend.isEnabled = false
        val data = PieData(dataSet)
        // PercentFormatter appends a percent sign to the percentages produced by
        // setUsePercentValues.
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(16f)
        data.setValueTextColor(ContextCompat.getColor(requireActivity(), R.color.white))

        view?.findViewById<PieChart>(R.id.chartCompleted)!!.data = data
        // Clears any slice selection left over from earlier data.
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.highlightValues(null)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setNoDataText("No data found!")
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setNoDataTextColor(ContextCompat.getColor(requireActivity(), R.color.app_color))
        // Animates the slices in over 1000 ms at a linear rate.
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.animateY(1000, Easing.Linear)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.invalidate()
    }

    /**
     * Same chart setup as setChart, but with exactly one slice for the student's own grade. In
     * percent mode a lone slice is the whole total, so it reads 100% whatever the mark is.
     * valueList must parse as a float.
     */
    private fun setChartUser(keyList:String, valueList:String) {
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.clear()
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setUsePercentValues(true)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.description.isEnabled = false
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setExtraOffsets(5F, 10F, 5F, 5F)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setDragDecelerationFrictionCoef(0.95f)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.centerText = ""
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setDrawHoleEnabled(false)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setHoleColor(Color.WHITE)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setTransparentCircleColor(Color.WHITE)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setTransparentCircleAlpha(110)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.holeRadius = 58f
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.transparentCircleRadius = 61f
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setDrawCenterText(true)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.rotationAngle = 0F
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.isRotationEnabled = true
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.isHighlightPerTapEnabled = true
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setDrawEntryLabels(false)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.isRotationEnabled = false
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.isHighlightPerTapEnabled = false
        val entries = ArrayList<PieEntry>()
        entries.add(PieEntry(valueList.toFloat(), keyList,""))
        val dataSet = PieDataSet(entries, "")
        dataSet.setDrawIcons(false)
        dataSet.sliceSpace = 0f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f
        val colors: ArrayList<Int> = ArrayList()

        val chartLegend = view?.findViewById<PieChart>(R.id.chartCompleted)!!.legend
        chartLegend.form = Legend.LegendForm.CIRCLE
        chartLegend.formSize = 25f
        // Picks the slice colour by grade name. A grade other than A1, A2, B1, B2, C1 or C2 adds
        // no colour, leaving the colour list empty.
        when {
            keyList.equals("A1") -> {
                colors.add(ContextCompat.getColor(requireActivity(), R.color.chart_color1))
            }
            keyList.equals("A2") -> {
                colors.add(ContextCompat.getColor(requireActivity(), R.color.chart_color2))
            }
            keyList.equals("B1") -> {
                colors.add(ContextCompat.getColor(requireActivity(), R.color.chart_color3))
            }
            keyList.equals("B2") -> {
                colors.add(ContextCompat.getColor(requireActivity(), R.color.chart_color4))
            }
            keyList.equals("C1") -> {
                colors.add(ContextCompat.getColor(requireActivity(), R.color.chart_color5))
            }
            keyList.equals("C2") -> {
                colors.add(ContextCompat.getColor(requireActivity(), R.color.chart_color6))
            }
        }
        dataSet.colors = colors
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.legend.isWordWrapEnabled = true
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.legend.isEnabled = false
        val data = PieData(dataSet)
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(16f)
        data.setValueTextColor(ContextCompat.getColor(requireActivity(), R.color.white))

        view?.findViewById<PieChart>(R.id.chartCompleted)!!.data = data
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.highlightValues(null)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setNoDataText("No data found!")
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.setNoDataTextColor(ContextCompat.getColor(requireActivity(), R.color.app_color))
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.animateY(1000, Easing.Linear)
        view?.findViewById<PieChart>(R.id.chartCompleted)!!.invalidate()
    }

    /**
     * Starts the request and only then attaches the observer. Because observe is given a lifecycle
     * owner, the observer still receives the current response state once the view becomes active.
     * setUpObserver is reached only from here, so each view gets one observer.
     */
    private fun getExamMarks(){
        val postParam = mapOf(
            "class_id" to classId,
            "exam_id" to examId)
        examMarkViewModel.getExamMark(postParam)
        setUpObserver()
    }
    fun setUpObserver(){
        // Tied to viewLifecycleOwner, so the observer is dropped when the view is destroyed and
        // re-added by the next setUi.
        examMarkViewModel.examMarkResponse.observe(viewLifecycleOwner){
            when (it.status) {
                Status.LOADING -> {
                    // Any exception from showing the dialog is swallowed and loading continues
                    // without it.
                    try {
                        progressDialog.show()
                    }catch (_:Exception){ }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val response = it.data
                    // Passes the inner data object, which may be null, straight on to setData.
                    setData(response?.data)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    // Swaps the content for the no-data layout; a later SUCCESS reverses this at
                    // the end of setData. The message is forced with !!, so an ERROR state must
                    // carry one.
                    gone(view?.findViewById<View>(R.id.ns_exam_marks)!!)
                    visible(view?.findViewById<View>(R.id.ll_no_data_exam_marks)!!)
                    showToasty(requireActivity(), it.message!!, "2")
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // The retry dialog appears only when the state has a message; with a null
                    // message the progress dialog is simply dismissed.
                    it.message?.let { msg ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)
                                ?.let { tv -> tv.text = msg }

                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.let { btn -> btn.text = requireActivity().getStr(R.string.retry) }

                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.setSafeOnClickListener {
                                    // The retry re-sends the same two ids. The existing observer
                                    // receives the new states, so no observer is added here.
                                    dismissLoader()
                                    examMarkViewModel.getExamMark(mapOf(
                                        "class_id" to classId,
                                        "exam_id" to examId))

                                }
                        }
                    }
                }
                // Clears all stored preferences before asking the view model to log out, then
                // opens the login screen and finishes the host activity so back cannot return
                // here.
                Status.UNAUTHORIZED ->{
                    Prefs.clearAllData(requireActivity())
                    progressDialog.dismiss()
                    showToasty(requireActivity(), it.message!!, "2")
                    examMarkViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(),LoginActivity::class.java))
                    requireActivity().finish()
                }
                else -> {}
            }
        }

    }
    /**
     * Reformats a date from year-month-day into day-month-year and writes it to tv_exam_date. Both
     * formats use the default locale, and parse reads only the leading date, so trailing text such
     * as a time is ignored. On ParseException, including the text "null" passed for a missing
     * date, the text view keeps its previous value.
     */
    fun setDate(date2:String){
        val inFormat = SimpleDateFormat("yyyy-MM-dd")
        var date: Date? = null
        try {
            date = inFormat.parse(date2)
            val outFormat = SimpleDateFormat("dd-MM-yyyy")
            val goal = outFormat.format(date)
            view?.findViewById<AppCompatTextView>(R.id.tv_exam_date)!!.text = goal
            println("Date is: $date")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }
    /**
     * A plain method, not an override: it pops the activity's support fragment back stack only
     * when something calls it.
     */
    fun onBackPressed() {requireActivity().supportFragmentManager.popBackStack()}
    /**
     * Fills the view from one response. Missing fields passed through toString appear as the text
     * "null". data, displayStatus and classStatic are forced with !!, so all three must be
     * present.
     */
    private fun setData(data: TutorExamMarksResponse.Data?) {
        view?.findViewById<AppCompatTextView>(R.id.tv_classroom)!!.text = data?.className
        view?.findViewById<AppCompatTextView>(R.id.tv_subject)!!.text = data?.subject
        view?.findViewById<AppCompatTextView>(R.id.tv_exam_name)!!.text = data?.examName
        view?.findViewById<AppCompatTextView>(R.id.tv_marks_score)!!.text = data?.marks
        view?.findViewById<AppCompatTextView>(R.id.tv_total_marks)!!.text = data?.totalMarks
        view?.findViewById<AppCompatTextView>(R.id.tv_grade)!!.text = data?.grade
        view?.findViewById<AppCompatEditText>(R.id.edt_notes)!!.setText(data?.remark)
        setDate(data?.examDate.toString())
        view?.findViewById<AppCompatTextView>(R.id.tv_subject_name)!!.text = data?.subject

        view?.findViewById<AppCompatTextView>(R.id.tv_a1)!!.text = data?.totalGrade?.a1.toString()
        view?.findViewById<AppCompatTextView>(R.id.tv_a2)!!.text = data?.totalGrade?.a2.toString()
        view?.findViewById<AppCompatTextView>(R.id.tv_b1)!!.text = data?.totalGrade?.b1.toString()
        view?.findViewById<AppCompatTextView>(R.id.tv_b2)!!.text = data?.totalGrade?.b2.toString()
        view?.findViewById<AppCompatTextView>(R.id.tv_c1)!!.text = data?.totalGrade?.c1.toString()
        view?.findViewById<AppCompatTextView>(R.id.tv_c2)!!.text = data?.totalGrade?.c2.toString()

        // Parse the "name=value" pairs out of the grade totals' string form
        val s = data?.totalGrade.toString()
        // For a string such as "TotalGrade(a1=3, a2=5)", dropping the parentheses and the type
        // name leaves "a1=3, a2=5". Splitting on commas gives "a1=3" and " a2=5", so later names
        // keep their leading space.
        val s0 = s.replace("(", "")
        val s1 = s0.replace(")", "")
        val s2 = s1.replace("total_grade", "")
        val s3 = s2.replace("TotalGrade", "")
        val list = s3.split(",")
        val marksList:ArrayList<String> = arrayListOf()
        val gradeNameList:ArrayList<String> = arrayListOf()
        val graphCodeList: ArrayList<String> = arrayListOf()

        // For each piece, the mark is the text after the last '=' and the name is the text before
        // it: " a2=5" gives mark "5" and name " a2". A piece with no '=' becomes both the name and
        // the mark.
        for (i in list.indices) {
            marksList.add(
                list[i].substring(
                    list[i].lastIndexOf('=') + 1)
                        .replace("=","")
            )
            gradeNameList.add(list[i].substringBeforeLast("=").replace("=","")
            )
        }
        // Colours are matched to grade names by position. More than six parsed names would make
        // graphCodeList[i] throw IndexOutOfBoundsException.
        graphCodeList.add("#FB477A")
        graphCodeList.add("#FEC760")
        graphCodeList.add("#6FE622")
        graphCodeList.add("#4D7BF3")
        graphCodeList.add("#4FCBFF")
        graphCodeList.add("#1F4D9B")
        gradeList.clear()
        for (i in gradeNameList.indices) {
            gradeList.add(GradeModel(gradeNameList[i], graphCodeList[i]))
        }


        // Four layouts. Private with disabled stats hides the subject name, print row, capture
        // area and divider, and builds no grid or chart. Private with enabled stats shows only the
        // student's grade. Public with enabled stats shows everything with the full chart. Any
        // other combination draws the full grid and chart but leaves view visibility as it was.
        if (data!!.displayStatus!!.equals("private") && data.classStatic!!.equals("disable")){
            gone(view?.findViewById<AppCompatTextView>(R.id.tv_subject_name)!!)
            gone(view?.findViewById<View>(R.id.ll_print)!!)
            gone(view?.findViewById<View>(R.id.cs_img)!!)
            gone(view?.findViewById<View>(R.id.view1)!!)
        }else if (data.displayStatus!!.equals("private") && data.classStatic!!.equals("enable")){
            // Replaces the parsed totals with a single entry for the student's own grade; a grade
            // outside the six known ones leaves the grid empty.
            gradeList.clear()
            when {
                data.grade.toString().equals("A1") -> {
                    gradeList.add(GradeModel(data.grade.toString(),"#FB477A"))
                }
                data.grade.toString().equals("A2") -> {
                    gradeList.add(GradeModel(data.grade.toString(),"#FEC760"))
                }
                data.grade.toString().equals("B1") -> {
                    gradeList.add(GradeModel(data.grade.toString(),"#6FE622"))
                }
                data.grade.toString().equals("B2") -> {
                    gradeList.add(GradeModel(data.grade.toString(),"#4D7BF3"))
                }
                data.grade.toString().equals("C1") -> {
                    gradeList.add(GradeModel(data.grade.toString(),"#4FCBFF"))
                }
                data.grade.toString().equals("C2") -> {
                    gradeList.add(GradeModel(data.grade.toString(),"#1F4D9B"))
                }
            }

            val recyclerView = view?.findViewById<RecyclerView>(R.id.rv_data)
            dataAdapter = DataAdapter(requireActivity(),gradeList)
            // The grid shows four grade cells per row.
            recyclerView!!.layoutManager = GridLayoutManager(requireActivity(), 4)
            recyclerView.adapter = dataAdapter
            gone(view?.findViewById<View>(R.id.ll_student)!!)
            visible(view?.findViewById<View>(R.id.ll_single_student)!!)

            view?.findViewById<AppCompatTextView>(R.id.tv_student_grade)!!.text = data.grade.toString()
            // Reuses tv_a1, which earlier held the A1 count, to show the student's own marks in
            // this layout.
            view?.findViewById<AppCompatTextView>(R.id.tv_a1)!!.text = data.marks.toString()
            setChartUser(data.grade.toString(), data.marks.toString())
        }else if (data.displayStatus!!.equals("public") && data.classStatic!!.equals("enable")){
            visible(view?.findViewById<AppCompatTextView>(R.id.tv_subject_name)!!)
            visible(view?.findViewById<View>(R.id.ll_print)!!)
            visible(view?.findViewById<View>(R.id.cs_img)!!)
            visible(view?.findViewById<View>(R.id.view1)!!)

            val recyclerView = view?.findViewById<RecyclerView>(R.id.rv_data)
            dataAdapter = DataAdapter(requireActivity(),gradeList)
            recyclerView!!.layoutManager = GridLayoutManager(requireActivity(), 4)
            recyclerView.adapter = dataAdapter

            // gradeNameList and marksList come from the same loop, so they have equal length, as
            // setChart requires.
            setChart(gradeNameList, marksList)
        }else{
            val recyclerView = view?.findViewById<RecyclerView>(R.id.rv_data)
            dataAdapter = DataAdapter(requireActivity(),gradeList)
            recyclerView!!.layoutManager = GridLayoutManager(requireActivity(), 4)
            recyclerView.adapter = dataAdapter
            setChart(gradeNameList, marksList)
        }
        // Runs after every branch, undoing any no-data state left by an earlier ERROR response.
        visible(view?.findViewById<View>(R.id.ns_exam_marks)!!)
        gone(view?.findViewById<View>(R.id.ll_no_data_exam_marks)!!)
    }


    /**
     * Returns null when the directory cannot be created or the image cannot be written. The name
     * comes from System.currentTimeMillis(), so each save within a distinct millisecond gets its
     * own file.
     */
    private fun saveBitMap(context: Context, drawView: View): File? {
        // Saves under a folder at the root of shared external storage, not in app-specific
        // storage.
        val pictureFileDir = File(Environment.getExternalStorageDirectory().toString() + "/DradaLor")
        // The folder is created only when missing; if mkdirs fails, the method returns null before
        // any bitmap is made.
        if (!pictureFileDir.exists()) {
            val isDirectoryCreated = pictureFileDir.mkdirs()
            if (!isDirectoryCreated) {
                Log.i(
                    "TAG",
                    "Can't create directory to save the image"
                )
                return null
            }
        }
        val filename = pictureFileDir.path + File.separator + System.currentTimeMillis() + ".png"
        val pictureFile = File(filename)
        // The bitmap is drawn before the file is created, so an exception from getBitmapFromView
        // leaves no empty file behind.
        val bitmap = getBitmapFromView(drawView)
        try {
            pictureFile.createNewFile()
            // use closes the stream even if compress throws. PNG is lossless, so the quality value
            // 100 is ignored.
            FileOutputStream(pictureFile).use { oStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream)
                oStream.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i(
                "TAG",
                "There was an issue saving the image."
            )
            return null
        }
        // Tells the media scanner about the new file so gallery apps can list it; the scan result
        // is not awaited.
        scanGallery(context, pictureFile.absolutePath)
        return pictureFile
    }

    /**
     * The bitmap takes the view's current width and height. A view with zero width or height, such
     * as one not yet laid out or gone, makes createBitmap throw IllegalArgumentException.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        //Define a bitmap with the same size as the view
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        //Bind a canvas to it
        val canvas = Canvas(returnedBitmap)
        //Get the view's background
        val bgDrawable = view.background
        // Painting the background, or white when there is none, first means transparent areas of
        // the view come out opaque in the saved PNG.
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas)
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE)
        }
        // draw the view on the canvas
        view.draw(canvas)
        //return the bitmap
        return returnedBitmap
    }
    /**
     * Passing null for the MIME types lets the scanner infer the type from the .png extension. The
     * completion callback is empty, and exceptions are only logged.
     */
    private fun scanGallery(cntx: Context, path: String) {
        try {
            MediaScannerConnection.scanFile(
                cntx, arrayOf(path), null
            ) { _, _ -> }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i(
                "TAG",
                "There was an issue scanning gallery."
            )
        }
    }

}
