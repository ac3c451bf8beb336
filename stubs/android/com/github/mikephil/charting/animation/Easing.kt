// Stand-in for MPAndroidChart's Easing (chart renderer, not served here): the Linear easing the
// app passes to animateY; the placeholder chart does not animate.
package com.github.mikephil.charting.animation

object Easing {
    fun interface EasingFunction {
        fun getInterpolation(input: Float): Float
    }

    @JvmField
    val Linear: EasingFunction = EasingFunction { it }
}
