// Stand-in for MPAndroidChart's MPPointF (chart renderer, not served here): a plain x/y pair.
package com.github.mikephil.charting.utils

class MPPointF(val x: Float, val y: Float)
