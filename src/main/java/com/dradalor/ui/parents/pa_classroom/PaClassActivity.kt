/*
 * Displays the fragment_st_classroom layout as this activity's content view, adding no behaviour
 * of its own.
 */
package com.dradalor.ui.parents.pa_classroom

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dradalor.R

class PaClassActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_st_classroom)
    }
}
