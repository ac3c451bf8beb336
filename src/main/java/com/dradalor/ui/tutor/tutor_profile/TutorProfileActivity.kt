/*
 * Shows a tutor's profile: onCreate inflates the layout and calls setUi, which binds data through
 * setData and wires the back and edit buttons. setData asks the view model for the stored user and
 * observes its user value, copying each emitted user into the image and text views.
 */
package com.dradalor.ui.tutor.tutor_profile

import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.ui.student.st_edit_profile.ViewModel.EditProfileViewModel
import com.dradalor.ui.tutor.tutor_edit_profile.EditProfileActivity
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_tutor_profile.*
import org.koin.android.viewmodel.ext.android.viewModel

class TutorProfileActivity : BaseActivity(){

    /**
     * Provided by Koin as an Android ViewModel scoped to this activity.
     */
    private val editProfileViewModel : EditProfileViewModel by viewModel()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutor_profile)
        setUi()

    }

    fun setUi() {
        setData()
        img_back_tutor_profile.setSafeOnClickListener{
            onBackPressed()
        }
        btn_edit.setSafeOnClickListener {
            startActivity(Intent(this, EditProfileActivity::class.java))
        }
    }

    fun setData() {
        editProfileViewModel.getUserFromPref()

        // The observer is bound to this activity's lifecycle; each emitted user overwrites every
        // bound field.
        editProfileViewModel.user.observe(this) {
            Glide.with(this).load(it.profileImage).into(img_tutor_profile)
            edt_institution_name.setText(it.institutionName)
            edt_institution_desc.setText(it.institutionDescription)
            tv_tutor_name.text=it.name
            tv_expertise.text=(it.expertise)
        }
        // The container is shown at once, without waiting for a user to arrive.
        cs_tutor_profile.visible()
    }

    override fun onBackPressed() {
        // Plays the slide animation and closes the activity directly instead of calling super.
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left)
        finish()
    }


}
