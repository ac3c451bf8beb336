/*
 * Shows the student sign-up layout; the activity only inflates it and holds no other logic.
 */
package com.dradalor.ui.student.st_sign_up

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dradalor.R

class StSignUpScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_st_sign_up_screen)
    }
}
