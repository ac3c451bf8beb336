/*
 * Shows one advertisement, with its image, title and description, on a toolbar screen with back,
 * profile and notification buttons. getStartIntent packs the three values as intent extras. setUi
 * reads them into the fields and binds them with Glide and the text views. Each onResume asks
 * AdvViewModel for the stored user and shows its profile image.
 */
package com.dradalor.ui.student.ad_control_panel

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.ui.tutor.advertisement.ViewModel.AdvViewModel
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible

import kotlinx.android.synthetic.main.activity_ad_control.*

import org.koin.android.viewmodel.ext.android.viewModel

class AdControlActivity : AppCompatActivity() {
    /**
     * These three fields stay "" when the intent has no extras bundle, so the screen then shows
     * empty text and no image.
     */
    var title = ""
    var desc = ""
    var image = ""
    private val advViewModel: AdvViewModel by viewModel()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_control)

        setUi()
    }


    private fun setUi() {

        //Get Data From Intent
        val bundle = intent.extras
        if (bundle != null) {
            // A bundle without one of these keys yields the text "null" here, because toString is
            // called on a null result.
            title = bundle.getString(TITLE).toString()
            desc = bundle.getString(DESCRIPTION).toString()
            image = bundle.getString(IMAGE).toString()
        }

        Glide.with(this).load(image).into(img_ad)
        tv_title.text = title
        tv_class_descriptions.text = desc

        sv_adv.visible()

        img_menu.setImageResource(R.drawable.ic_back1)

        //Profile class
        img_profile.setSafeOnClickListener {
            startActivity(Intent(this, TutorProfileActivity::class.java))
        }

        //Notification click
        img_notification_toolbar.setSafeOnClickListener {
            startActivity(Intent(this, TuNotificationActivity::class.java))
        }

        // The toolbar icon calls finish directly, so unlike the system back key it skips the slide
        // transition set in onBackPressed.
        img_menu.setSafeOnClickListener {
            hideKeyboard()
            finish()
        }

    }


    override fun onBackPressed() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    override fun onResume() {
        super.onResume()

        //Profile Image
        advViewModel.getUserFromPref()
        // Clears this screen's earlier observers so that repeated resumes do not stack duplicate
        // image loads.
        advViewModel.user.removeObservers(this)
        advViewModel.user.observe(this) { user ->
            Glide.with(this).load(user.profileImage).into(img_profile)
        }
    }

    companion object {
        const val TITLE = "title"
        const val DESCRIPTION = "description"
        const val IMAGE = "image"

        // This is to create intent to start this activity
        fun getStartIntent(
            context: Context,
            title: String,
            description: String,
            image: String
        ): Intent {
            // The extras use the same TITLE, DESCRIPTION and IMAGE keys that setUi reads.
            return Intent(context, AdControlActivity::class.java)
                .putExtra(TITLE, title)
                .putExtra(DESCRIPTION, description)
                .putExtra(IMAGE, image)
        }
    }
}
