// Stand-in for MPAndroidChart's PercentFormatter (chart renderer, not served here): the app only
// hands one to PieData; the placeholder chart draws no value labels.
package com.github.mikephil.charting.formatter

class PercentFormatter
