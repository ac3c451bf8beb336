/*
 * Shows a fixed six-slice pie chart on the exam marks screen and wires the two toolbar icons.
 * onCreate sets the layout and then calls setUi, which builds the chart through setChart before it
 * attaches the click handlers. The menu icon hides the keyboard and leaves through onBackPressed,
 * so it and the system back action end with the same slide transition. The profile icon opens
 * TutorProfileActivity.
 */
package com.dradalor.ui.parents.exam_marks

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dradalor.R
import com.dradalor.ui.student.st_exam_marks.DataAdapter
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.MPPointF
import kotlinx.android.synthetic.main.activity_exam_marks.*

class ExamMarksActivity : AppCompatActivity() {

    lateinit var dataAdapter : DataAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_marks)
        setUi()
    }

    fun setUi(){
        setChart()
        img_menu.setSafeOnClickListener {
            hideKeyboard()
            onBackPressed()
        }

        img_profile.setSafeOnClickListener {
            startActivity(Intent(this, TutorProfileActivity::class.java))
        }
    }

    // The transition is chosen before finish so that it applies to this activity's exit, whether
    // the exit comes from the back action or the menu icon.
    override fun onBackPressed() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }
    private fun setChart(){

        // Clearing first drops any data left on the chart, so each call rebuilds the chart from
        // scratch.
        chartCompleted.clear()

        // Each slice is shown as its share of the total. The entries below sum to 210, so the 10
        // slice reads about 4.8% and the 60 slice about 28.6%.
        chartCompleted.setUsePercentValues(true)
        chartCompleted.description.isEnabled = false
        chartCompleted.setExtraOffsets(5f, 10f, 5f, 5f)

        chartCompleted.dragDecelerationFrictionCoef = 0.95f

        chartCompleted.centerText = ""

        chartCompleted.isDrawHoleEnabled = false
        chartCompleted.setHoleColor(Color.WHITE)

        chartCompleted.setTransparentCircleColor(Color.WHITE)
        chartCompleted.setTransparentCircleAlpha(110)

        chartCompleted.holeRadius = 58f
        chartCompleted.transparentCircleRadius = 61f

        chartCompleted.setDrawCenterText(true)

        chartCompleted.rotationAngle = 0f

        // enable rotation of the chart by touch
        chartCompleted.isRotationEnabled = true
        chartCompleted.isHighlightPerTapEnabled = true

        chartCompleted.setDrawEntryLabels(false)

        // These come after the earlier true values and replace them, so the chart stays fixed and
        // ignores taps.
        chartCompleted.isRotationEnabled = false
        chartCompleted.isHighlightPerTapEnabled = false



        // Values and labels are fixed here. The third argument is each entry's data object, "1"
        // through "6".
        val entries = ArrayList<PieEntry>()
        entries.add(PieEntry(10f, "Item", "1"))
        entries.add(PieEntry(20f, "Item", "2"))
        entries.add(PieEntry(30f, "Item", "3"))
        entries.add(PieEntry(40f, "Item", "4"))
        entries.add(PieEntry(50f, "Item", "5"))
        entries.add(PieEntry(60f, "Item", "6"))

        val dataSet = PieDataSet(entries, "")

        dataSet.setDrawIcons(false)

        dataSet.sliceSpace = 0f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f

        // add a lot of colors
        val colors = ArrayList<Int>()
        // The colors go to the slices in entry order, so the first slice gets chart_color1 and the
        // sixth gets chart_color6.
        colors.add(ContextCompat.getColor(this, R.color.chart_color1))
        colors.add(ContextCompat.getColor(this, R.color.chart_color2))
        colors.add(ContextCompat.getColor(this, R.color.chart_color3))
        colors.add(ContextCompat.getColor(this, R.color.chart_color4))
        colors.add(ContextCompat.getColor(this, R.color.chart_color5))
        colors.add(ContextCompat.getColor(this, R.color.chart_color6))

        val legend: Legend = chartCompleted.legend
        legend.form = Legend.LegendForm.CIRCLE
        legend.formSize = 25F
        dataSet.colors = colors

        chartCompleted.legend.isWordWrapEnabled = true

        // While the legend stays disabled, the circle form, size and word wrap set above have no
        // visible effect.
        chartCompleted.legend.isEnabled = false

        val data = PieData(dataSet)
        // Adds a percent sign to values that setUsePercentValues has already turned into shares.
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(16f)
        data.setValueTextColor(ContextCompat.getColor(this, R.color.white))
        chartCompleted.data = data

        // undo all highlights
        chartCompleted.highlightValues(null)

        chartCompleted.setNoDataText("No data found!")
        chartCompleted.setNoDataTextColor(ContextCompat.getColor(this, R.color.app_color))
        chartCompleted.animateY(1000, Easing.Linear) // animate calls invalidate()

        chartCompleted.invalidate()

    }


}
