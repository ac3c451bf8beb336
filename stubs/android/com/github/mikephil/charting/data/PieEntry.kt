// Stand-in for MPAndroidChart's PieEntry (chart renderer, not served here): one slice's value,
// label and attached data, as the app builds them.
package com.github.mikephil.charting.data

class PieEntry(val value: Float, val label: String?, val data: Any?)
