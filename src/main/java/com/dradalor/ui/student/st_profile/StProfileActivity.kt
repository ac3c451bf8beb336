/*
 * Shows the stored student's profile. On create it reads an optional "type" extra, then asks the
 * edit-profile view model to load the user from preferences and observes that user. Each emission
 * fills the photo, name, standard and date of birth views. The edit button opens the editing
 * screen and finishes this one, so coming back requires a new launch, which reloads the data.
 */
package com.dradalor.ui.student.st_profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.ui.student.st_edit_profile.StEditProfileActivity
import com.dradalor.ui.student.st_edit_profile.ViewModel.EditProfileViewModel
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView
import com.cynenix.ui.base.BaseActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import org.koin.android.viewmodel.ext.android.viewModel

class StProfileActivity : BaseActivity() {

    companion object {
        const val TYPE = "type"
        fun getStartIntent(context: Context, type: String): Intent {
            return Intent(context, StProfileActivity::class.java).putExtra(TYPE, type)
        }
    }

    private val editProfileViewModel: EditProfileViewModel by viewModel()
    var type: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_st_profile)
        setUi()


    }

    fun setUi() {

        val bundle = intent.extras
        if (bundle != null) {
            // If the bundle has no "type" entry, the string template turns the null into the text
            // "null", so type becomes "null" rather than staying empty.
            type = "${bundle.getString("type")}"
        }

        setData()

        findViewById<ImageView>(R.id.img_back).setSafeOnClickListener {
            finish()
        }

        findViewById<AppCompatButton>(R.id.btn_edit).setSafeOnClickListener {
            startActivity(Intent(this, StEditProfileActivity::class.java))
            // Finishing here keeps this screen out of the back stack behind the edit screen.
            finish()
        }

    }

    fun setData() {
        editProfileViewModel.getUserFromPref()
        editProfileViewModel.user.observe(this) {
            Glide.with(this).load(it.profileImage).into(findViewById<PorterShapeImageView>(R.id.img_students_profile))
            // A null dob becomes "null" through the template; parsing it throws ParseException,
            // which setDate catches, leaving the field unchanged.
            setDate("${it.dob}")
            findViewById<AppCompatEditText>(R.id.edt_std).setText(it.standard)
            findViewById<AppCompatTextView>(R.id.tv_student_name).setText(it.name)
            findViewById<AppCompatTextView>(R.id.tv_standard).setText(it.standard)
        }
        // The container is made visible at once, without waiting for the observer to deliver a
        // user.
        findViewById<ConstraintLayout>(R.id.cs_profile).visible()
    }

    // Shows a yyyy-MM-dd date as dd-MM-yyyy in the date of birth field
    fun setDate(date2: String) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        try {
            var formatedDate = dateFormat.parse(date2);
            val dateFormat = SimpleDateFormat("dd-MM-yyyy")
            // For example "2010-03-07" is parsed and then written back as "07-03-2010".
            val frmDate = dateFormat.format(formatedDate)
            findViewById<AppCompatEditText>(R.id.edt_dob).setText(frmDate)
            println("Date is: $formatedDate")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        finish()
        // The slide animations replace the default transition for this close.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
