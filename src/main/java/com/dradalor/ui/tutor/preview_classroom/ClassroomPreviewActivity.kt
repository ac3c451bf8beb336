/*
 * Shows the classroom preview screen by setting the activity_classroom_preview layout in onCreate,
 * after the superclass setup.
 */
package com.dradalor.ui.tutor.preview_classroom

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dradalor.R

class ClassroomPreviewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_classroom_preview)
    }

    fun setUi() {

    }
}
