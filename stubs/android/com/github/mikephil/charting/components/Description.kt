// Stand-in for MPAndroidChart's chart Description (chart renderer, not served here): only the
// enabled flag the app switches off; the placeholder chart draws no description.
package com.github.mikephil.charting.components

class Description {
    var isEnabled: Boolean = true
}
