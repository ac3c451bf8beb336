// Stand-in for MPAndroidChart's PieData (chart renderer, not served here): holds the one data
// set and the value-text settings the app makes.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.formatter.PercentFormatter

class PieData(val dataSet: PieDataSet) {
    private var valueFormatter: PercentFormatter? = null
    private var valueTextSize = 13f
    private var valueTextColor = 0

    fun setValueFormatter(formatter: PercentFormatter) {
        valueFormatter = formatter
    }

    fun setValueTextSize(size: Float) {
        valueTextSize = size
    }

    fun setValueTextColor(color: Int) {
        valueTextColor = color
    }
}
