/*
 * Shows a parent's profile. On create, it asks EditProfileViewModel to load the user through
 * getUserFromPref, then fills the photo, name and phone views each time its user value emits. The
 * back icon closes the screen. The edit button opens ParentsEditProfileActivity and finishes this
 * activity, so leaving the editor does not return here.
 */
package com.dradalor.ui.parents.parents_profile

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.ui.parents.parents_edit_profile.ParentsEditProfileActivity
import com.dradalor.ui.student.st_edit_profile.ViewModel.EditProfileViewModel
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseActivity
import org.koin.android.viewmodel.ext.android.viewModel

class ParentsProfileActivity : BaseActivity() {
    private val editProfileViewModel: EditProfileViewModel by viewModel()
    var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parents_profile)
        setUi()
    }

    fun setUi() {
        setData()
        val imMgBack = findViewById<ImageView>(R.id.img_back_parents)
        imMgBack.setSafeOnClickListener {
            finish()
        }
        val btnEditProfile = findViewById<AppCompatButton>(R.id.btn_edit_parents)
        btnEditProfile.setSafeOnClickListener {
            startActivity(Intent(this@ParentsProfileActivity, ParentsEditProfileActivity::class.java))
            finish()

        }
    }

    fun setData() {
        // The load is requested before the observer is attached. The observer is tied to this
        // activity's lifecycle, so it only receives values while the activity is active.
        editProfileViewModel.getUserFromPref()
        editProfileViewModel.user.observe(this) {
            val imgProfile = findViewById<ImageView>(R.id.img_parents_profile)
            Glide.with(this)
                .load(it.profileImage)
                .into(imgProfile)

            val edtName = findViewById<AppCompatEditText>(R.id.edt_name)
            edtName.setText(it.name)

            val tvName = findViewById<AppCompatTextView>(R.id.tv_parents_name)
            // The same name fills both the editable field and the header text.
            tvName.setText(it.name)

            val edtPhone = findViewById<AppCompatEditText>(R.id.edt_phone_no)
            edtPhone.setText(it.mobile)
        }
        // The container is made visible at once, outside the observer, so it shows whether or not
        // user data arrives.
        val clEdit = findViewById<ConstraintLayout>(R.id.cs_profile_parents)
        clEdit.visible()
    }

    /**
     * This finishes the activity directly instead of calling super, with the slide animation set
     * first.
     */
    override fun onBackPressed() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }


}
