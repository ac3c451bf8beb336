// Stand-in for MPAndroidChart's PieDataSet (chart renderer, not served here): keeps the entries,
// the slice colours and the styling the app sets.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.utils.MPPointF

class PieDataSet(val entries: List<PieEntry>, val label: String?) {
    var colors: List<Int> = emptyList()
    var sliceSpace: Float = 0f
    var selectionShift: Float = 18f
    var iconsOffset: MPPointF = MPPointF(0f, 0f)
    private var drawIcons = true

    fun setDrawIcons(enabled: Boolean) {
        drawIcons = enabled
    }
}
