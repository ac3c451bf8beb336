/*
 * Shows a role-selection screen that greets the stored user by name. Each of three role cards
 * records its role in type, highlights itself, opens the matching dashboard and finishes this
 * activity. Pressing back no longer leaves directly: it opens a non-cancelable exit dialog, where
 * Yes finishes the activity and No only dismisses the dialog. setUi has to run after
 * setContentView because it looks up views from that layout. The Get Started button only checks
 * type.
 */
package com.dradalor.ui.selection

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.dradalor.R
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_sign_up.ViewModel.StSignUpViewModel
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.utils.ShowToast
import com.dradalor.utils.setSafeOnClickListener

import org.koin.android.viewmodel.ext.android.viewModel

class SelectionActivity : AppCompatActivity() {
    /**
     * Koin resolves this view model lazily, on its first access in setUi.
     */
    private  val signUpViewModel: StSignUpViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selection)

        setUi()
    }

    /**
     * Starts empty and becomes parents, tutor or student when a card is clicked. Get Started reads
     * it.
     */
    var type = ""
    override fun onBackPressed() {
       exitDialog()
    }


    /**
     * A new dialog is built on every back press. setCancelable(false) means back and outside taps
     * do not close it, only its buttons.
     */
    private fun exitDialog() {
        val dialog: Dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        // The window's current attributes are copied first, so only width, height and gravity
        // change. The result is a full-width dialog, as tall as its content and centred.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        val tvNo: TextView = dialog.findViewById(R.id.tvNo)
        val tvYes: TextView = dialog.findViewById(R.id.tvYes)
        val ivCross: TextView = dialog.findViewById(R.id.ivCross)

        tvNo.setOnClickListener(View.OnClickListener {
            dialog.dismiss()

        })
        tvYes.setOnClickListener(View.OnClickListener {
            // The dialog is dismissed before finish, so its window is not left showing over a
            // finishing activity.
            dialog.dismiss()
            finish()

        })

        dialog.show()
    }

    fun setUi() {
        // The saved user is loaded into the view model before observing. The greeting fills in
        // whenever getUser emits, and the observer is tied to this activity's lifecycle.
        signUpViewModel.getUserFromPref()
        signUpViewModel.getUser().observe(this){
            findViewById<AppCompatTextView>(R.id.tv_user_name_selection).text = it.name+"!"
        }
        val csParents = findViewById<ConstraintLayout>(R.id.cs_parents)

        // Each card follows the same order: set type, reset all backgrounds via unselect,
        // highlight this card, start its dashboard, then finish so back does not return here.
        csParents.setSafeOnClickListener {
            type = "parents"
            unselect()
            findViewById<ConstraintLayout>(R.id.cs_parents)
                .setBackgroundResource(R.drawable.parents_bg)
            startActivity(Intent(this, ParentsDashboardActivity::class.java))
            finish()

        }
        val csTutor = findViewById<ConstraintLayout>(R.id.cs_tutor)
        csTutor.setSafeOnClickListener {
            type = "tutor"
            unselect()
            findViewById<ConstraintLayout>(R.id.cs_tutor)
                .setBackgroundResource(R.drawable.parents_bg)
            startActivity(Intent(this, TutorDashboardActivity::class.java))
            finish()

        }
        val csStudent = findViewById<ConstraintLayout>(R.id.cs_student)

        csStudent.setSafeOnClickListener {
            type = "student"
            unselect()
            findViewById<ConstraintLayout>(R.id.cs_student)
                .setBackgroundResource(R.drawable.parents_bg)
            startActivity(Intent(this, StDashboardActivity::class.java))
            finish()

        }
        val btnGetStarted = findViewById<AppCompatButton>(R.id.btn_get_started)
        btnGetStarted.setSafeOnClickListener {
            // A toast is shown unless type is one of the three roles that the card clicks assign.
            if (type.equals("parents") || type.equals("tutor") || type.equals("student")) {


            } else {
                ShowToast("Please, Select Type", this, true)

            }
        }
    }

    /**
     * Puts all three cards back on option_bg, so only the card highlighted right after stands out.
     */
    fun unselect() {
        findViewById<ConstraintLayout>(R.id.cs_parents)
            .setBackgroundResource(R.drawable.option_bg)
        findViewById<ConstraintLayout>(R.id.cs_tutor)
            .setBackgroundResource(R.drawable.option_bg)
        findViewById<ConstraintLayout>(R.id.cs_student)
            .setBackgroundResource(R.drawable.option_bg)
    }
}
