/*
 * Shows the parents sign-up layout and holds no logic of its own; any behaviour comes from what
 * that layout hosts.
 */
package com.dradalor.ui.parents.parents_sign_up

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dradalor.R

class ParentsSignUpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parents_sign_up)
    }
}
