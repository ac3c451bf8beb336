/*
 * ProgressDialog subclass that gives its window a transparent background and a light 0.1 dim, then
 * replaces the default content with layout_progress_indicator in onCreate.
 */
package com.dradalor.utils

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.dradalor.R

class MyCustomProgressDialog(context: Context) : ProgressDialog(context) {
    init {
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.window!!.setDimAmount(0.1f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_progress_indicator)
    }
}
