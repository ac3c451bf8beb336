/*
 * Screen that inflates activity_edit_classroom in onCreate and only then calls setUi, so setUi can
 * rely on the layout's views already existing.
 */
package com.dradalor.ui.tutor.edit_classroom

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dradalor.R

class EditClassroomActivity : AppCompatActivity() {

    lateinit var optionAdapter: OptionAdapter
    var optionList = ArrayList<OptionModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_classroom)
        setUi()
    }

    fun setUi() {
    }
}
