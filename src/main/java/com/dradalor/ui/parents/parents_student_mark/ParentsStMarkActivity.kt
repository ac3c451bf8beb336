/*
 * Shows a pie chart of six fixed sample values as percentage slices, with a back icon and a
 * profile icon. onCreate inflates the layout and then calls setUi, which builds the chart through
 * setChart and wires both icons.
 */
package com.dradalor.ui.parents.parents_student_mark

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
import kotlinx.android.synthetic.main.activity_parents_st_mark.*

class ParentsStMarkActivity : AppCompatActivity() {

    lateinit var dataAdapter: DataAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parents_st_mark)
        // This must follow setContentView, because the synthetic view references used in setUi
        // resolve against the inflated layout.
        setUi()
    }

    fun setUi() {
        setChart()
        img_menu.setSafeOnClickListener {
            hideKeyboard()
            // This calls the overridden onBackPressed below, so the menu icon and the system back
            // key close the screen the same way.
            onBackPressed()
        }
        img_profile.setSafeOnClickListener {
            startActivity(Intent(this, TutorProfileActivity::class.java))
        }
    }

    override fun onBackPressed() {
        // super is not called, so the activity ends through finish with this slide transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    private fun setChart() {

        chartCompleted.clear()

        // Slices are labelled as shares of the total, which is 210 here, so the 10 entry reads
        // about 4.8% and the 60 entry about 28.6%.
        chartCompleted.setUsePercentValues(true)
        chartCompleted.description.isEnabled = false
        chartCompleted.setExtraOffsets(5f, 10f, 5f, 5f)
        chartCompleted.dragDecelerationFrictionCoef = 0.95f

        chartCompleted.centerText = ""
        // With the hole off the chart draws as a full pie, so the hole and transparent-circle
        // settings below only matter if it is re-enabled.
        chartCompleted.isDrawHoleEnabled = false
        chartCompleted.setHoleColor(Color.WHITE)
        chartCompleted.setTransparentCircleColor(Color.WHITE)
        chartCompleted.setTransparentCircleAlpha(110)
        chartCompleted.holeRadius = 58f
        chartCompleted.transparentCircleRadius = 61f
        chartCompleted.setDrawCenterText(true)
        chartCompleted.rotationAngle = 0f
        chartCompleted.isRotationEnabled = true
        chartCompleted.isHighlightPerTapEnabled = true
        chartCompleted.setDrawEntryLabels(false)
        // These later assignments override the true values set above, so the chart ends up neither
        // rotatable nor highlightable by tap.
        chartCompleted.isRotationEnabled = false
        chartCompleted.isHighlightPerTapEnabled = false

        val entries = ArrayList<PieEntry>()
        // The six entries are fixed, all labelled "Item", and carry "1" to "6" as their attached
        // data.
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

        val colors = ArrayList<Int>()

        colors.add(ContextCompat.getColor(this, R.color.chart_color1))
        colors.add(ContextCompat.getColor(this, R.color.chart_color2))
        colors.add(ContextCompat.getColor(this, R.color.chart_color3))
        colors.add(ContextCompat.getColor(this, R.color.chart_color4))
        colors.add(ContextCompat.getColor(this, R.color.chart_color5))
        // Colors are applied to slices in entry order, one color per entry.
        colors.add(ContextCompat.getColor(this, R.color.chart_color6))

        val l = chartCompleted.legend
        l.form = Legend.LegendForm.CIRCLE
        l.formSize = 25f

        dataSet.colors = colors

        chartCompleted.legend.isWordWrapEnabled = true
        // Because the legend is disabled, the circle form, size and word wrap set above have no
        // visible effect.
        chartCompleted.legend.isEnabled = false
        val data = PieData(dataSet)
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(16f)
        data.setValueTextColor(ContextCompat.getColor(this, R.color.white))

        chartCompleted.data = data
        chartCompleted.highlightValues(null)

        chartCompleted.setNoDataText("No data found!")
        chartCompleted.setNoDataTextColor(ContextCompat.getColor(this, R.color.app_color))


        // The chart animates along the Y axis for 1000 ms at a linear rate, and invalidate
        // requests the redraw.
        chartCompleted.animateY(1000, Easing.Linear)
        chartCompleted.invalidate()

    }


}
