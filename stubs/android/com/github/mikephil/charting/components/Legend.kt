// Stand-in for MPAndroidChart's Legend (chart renderer, not served here): keeps the legend
// settings the app makes; the placeholder chart draws no legend.
package com.github.mikephil.charting.components

class Legend {
    var isEnabled: Boolean = true
    var form: LegendForm = LegendForm.CIRCLE
    var formSize: Float = 8f
    var isWordWrapEnabled: Boolean = false

    enum class LegendForm { CIRCLE }
}
