/*
 * Shows the details of one calendar event on the parents' side. The start intent carries a month
 * string and an event id; setUi reads them, sets up the toolbar and calls getCalendarData, which
 * sends them to EventViewModel as the "date" and "id" request fields. setUpObserver then reacts to
 * each calendarResponse state: a progress dialog while loading, setData filling and revealing the
 * details on success, a return to login when unauthorized, and a retry dialog on network errors.
 * onResume separately reloads the stored user and binds its profile image.
 */
package com.dradalor.ui.parents.pa_event

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.EventDetailResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.parents_profile.ParentsProfileActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_event_details.ViewModel.EventViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.Resource
import com.dradalor.utils.gone
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseActivity

import de.hdodenhof.circleimageview.CircleImageView

import org.koin.android.viewmodel.ext.android.viewModel

class PaEventActivity : BaseActivity() {
    /**
     * Koin supplies this view model, which holds both the user and calendarResponse LiveData
     * observed below.
     */
    private val calendarViewModel: EventViewModel by viewModel()

    companion object {
        const val CAL_MONTH = "cal_month"
        const val EVENT_ID = "event_id"
        // Both values are stored as string extras under CAL_MONTH and EVENT_ID, the same keys
        // setUi reads back.
        fun getStartIntent(context: Context, calMonth: String, eventId: String): Intent {
            return Intent(context, PaEventActivity::class.java).putExtra(CAL_MONTH, calMonth)
                .putExtra(EVENT_ID, eventId)
        }

    }

    /**
     * Both start empty and are replaced in setUi only when the intent has extras; they become the
     * request parameters.
     */
    var calMonth = ""
    var eventId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)
        setUi()


    }

    override fun onResume() {
        super.onResume()

        // Observers are removed before observing again, so repeated resumes keep a single user
        // observer instead of stacking one per resume.
        calendarViewModel.getUserFromPref()
        calendarViewModel.user.removeObservers(this)
        calendarViewModel.user.observe(this){ user_data ->
            Glide.with(this).load(user_data?.profileImage).into(findViewById<CircleImageView>(R.id.img_profile))
        }


    }

    private fun setUi() {

        progressDialog = MyCustomProgressDialog(this)
        val bundle = intent.extras

        if (bundle != null) {
            // Wrapping the nullable getString in a template means a missing extra becomes the text
            // "null", not an empty string.
            calMonth = "${bundle.getString(CAL_MONTH)}"
            eventId = "${bundle.getString(EVENT_ID)}"
        }

        // The menu icon is reused as a back button for this screen.
        findViewById<ImageView>(R.id.img_menu).setImageResource(R.drawable.ic_back1)

        findViewById<ImageView>(R.id.img_menu).setSafeOnClickListener {
            this.hideKeyboard()
            onBackPressed()
        }
        findViewById<CircleImageView>(R.id.img_profile).setSafeOnClickListener {
            startActivity(Intent(this,ParentsProfileActivity::class.java))
        }
        // Both toolbar items are hidden here, so their click handlers only take effect if the
        // views are shown again; the profile image is still loaded into the hidden view in
        // onResume.
        findViewById<ImageView>(R.id.img_notification_toolbar).gone()
        findViewById<CircleImageView>(R.id.img_profile).gone()

        findViewById<ImageView>(R.id.img_notification_toolbar).setSafeOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }


        // The request is made once from onCreate; the retry button in the network error dialog is
        // the only other caller.
        getCalendarData()



    }

    override fun onBackPressed() {
        // The transition is set before finish, and super.onBackPressed is not called, so finish
        // alone closes the screen.
        overridePendingTransition(
            R.anim.slide_in_right, R.anim.slide_out_left
        )
        finish()
    }


    private fun getCalendarData() {

        val map = mutableMapOf<String, String>()
        map["date"] = calMonth
        map["id"] = eventId

        calendarViewModel.getTimeTableData(map)
        // Registering after the request is issued still works because LiveData delivers its latest
        // value to a new active observer.
        setUpObserver()
    }

    /**
     * Each call replaces this activity's observer on calendarResponse, bound to its lifecycle.
     */
    fun setUpObserver() {

        calendarViewModel.calendarResponse.removeObservers(this)
        calendarViewModel.calendarResponse.observe(this, Observer {
            when (it.status) {

                Status.LOADING -> {
                    // Any exception from showing the dialog is swallowed, so loading continues
                    // without a visible progress dialog.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // The double bang means a SUCCESS state whose payload or inner data is null
                    // throws a NullPointerException.
                    setData(it.data?.data!!)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored data is cleared first, then the message is shown (it must be
                    // non-null), then the view model logs out, the login screen opens, and finish
                    // removes this screen from the back stack.
                    Prefs.clearAllData(this)
                    showToasty(this, it.message!!, "2")
                    calendarViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // With a null message, nothing is shown beyond dismissing the progress dialog.
                    it.message?.let { message ->
                        showDialogN(this, R.layout.dialog_common) {
                            // Inside this lambda, unqualified findViewById and this refer to the
                            // lambda's receiver, hence the explicit this@PaEventActivity when the
                            // string resource is looked up.
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                message
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                this@PaEventActivity.getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                // Retrying reissues the request, and getCalendarData re-registers
                                // the observer, replacing the current one.
                                dismissLoader()
                                getCalendarData()
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Picks a layout by type: "exam" shows the subject and hides the title and tv_descriptions,
     * while "a_exam" and every other type show the title and hide both subject views. In each
     * branch, the description and priority label and value pairs are hidden together when the
     * string equals "" and shown with the text otherwise.
     */
    private fun setData(data: EventDetailResponse.Data) {

        // This branch never changes tv_subjects or makes tv_subjects_topics visible, so their
        // visibility stays whatever the layout or an earlier call left.
        if (data.type == "exam") {
            findViewById<AppCompatTextView>(R.id.tv_descriptions).gone()
            findViewById<AppCompatTextView>(R.id.tv_class_title).gone()
            findViewById<AppCompatTextView>(R.id.tv_subjects_topics).text =
                data.subject

            if (data.description == "") {
                findViewById<AppCompatTextView>(R.id.tv_desc).gone()
                findViewById<AppCompatTextView>(R.id.tv_description).gone()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_desc).visible()
                findViewById<AppCompatTextView>(R.id.tv_description).visible()
                findViewById<AppCompatTextView>(R.id.tv_description).text =
                    data.description
            }

            if (data.priority == "") {
                findViewById<AppCompatTextView>(R.id.tv_priority).gone()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).gone()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_priority).visible()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).visible()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).text =
                    data.priority
            }
        } else if (data.type == "a_exam") {
            // The statements here match the final else branch, so "a_exam" renders exactly like
            // any unrecognised type.
            findViewById<AppCompatTextView>(R.id.tv_descriptions).visible()
            findViewById<AppCompatTextView>(R.id.tv_class_title).visible()
            findViewById<AppCompatTextView>(R.id.tv_subjects).gone()
            findViewById<AppCompatTextView>(R.id.tv_subjects_topics).gone()
            findViewById<AppCompatTextView>(R.id.tv_class_title).text = data.title

            if (data.description == "") {
                findViewById<AppCompatTextView>(R.id.tv_desc).gone()
                findViewById<AppCompatTextView>(R.id.tv_description).gone()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_desc).visible()
                findViewById<AppCompatTextView>(R.id.tv_description).visible()
                findViewById<AppCompatTextView>(R.id.tv_description).text =
                    data.description
            }

            if (data.priority == "") {
                findViewById<AppCompatTextView>(R.id.tv_priority).gone()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).gone()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_priority).visible()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).visible()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).text =
                    data.priority
            }

        } else {
            findViewById<AppCompatTextView>(R.id.tv_descriptions).visible()
            findViewById<AppCompatTextView>(R.id.tv_class_title).visible()
            findViewById<AppCompatTextView>(R.id.tv_subjects).gone()
            findViewById<AppCompatTextView>(R.id.tv_subjects_topics).gone()
            findViewById<AppCompatTextView>(R.id.tv_class_title).text = data.title

            if (data.description == "") {
                findViewById<AppCompatTextView>(R.id.tv_desc).gone()
                findViewById<AppCompatTextView>(R.id.tv_description).gone()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_desc).visible()
                findViewById<AppCompatTextView>(R.id.tv_description).visible()
                findViewById<AppCompatTextView>(R.id.tv_description).text =
                    data.description
            }

            if (data.priority == "") {
                findViewById<AppCompatTextView>(R.id.tv_priority).gone()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).gone()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_priority).visible()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).visible()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).text =
                    data.priority
            }

        }
        // The scroll view is made visible last, after every field for the chosen type has been
        // set.
        findViewById<ScrollView>(R.id.sv_event_details).visible()
    }


}
