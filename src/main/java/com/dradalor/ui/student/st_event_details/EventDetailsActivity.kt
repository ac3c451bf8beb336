/*
 * Shows the details of one calendar event to a student. The activity reads a date and an event id
 * from its launch intent and sends them as a map to EventViewModel's timetable request. It
 * observes calendarResponse to show or dismiss a progress dialog, fill the screen on success, log
 * out on an unauthorized status, or offer a retry dialog on a network error. On success, setData
 * picks which text views to show from the event's type and fills them, then reveals the scroll
 * view. On each resume the toolbar loads the stored user's profile image.
 */
package com.dradalor.ui.student.st_event_details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.EventDetailResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_event_details.ViewModel.EventViewModel
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.getStr
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseActivity
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.android.viewmodel.ext.android.viewModel

class EventDetailsActivity : BaseActivity() {
    /**
     * Sent as the "date" value of the request; a missing extra becomes the text "null" because
     * getString's null result is passed through toString().
     */
    var calMonth = ""
    /**
     * Sent as the "id" value of the request, filled the same way as calMonth.
     */
    var eventId = ""
    private val calendarViewModel: EventViewModel by viewModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)
        setUi()
    }

    override fun onResume() {
        super.onResume()
        // The user is reloaded from preferences on every resume, so a profile image changed on
        // another screen shows up when the user returns here.
        calendarViewModel.getUserFromPref()
        // onResume runs many times, so the old observer is removed first; otherwise each resume
        // would add another observer that loads the image again.
        calendarViewModel.user.removeObservers(this)
        calendarViewModel.user.observe(this) {
            Glide.with(this).load(it?.profileImage).into(findViewById<CircleImageView>(R.id.img_profile))

        }
    }

    private fun setUi() {
        // This must be set before getCalendarData runs, because the observer calls show and
        // dismiss on this dialog.
        progressDialog = MyCustomProgressDialog(this)
        val bundle = intent.extras
        if (bundle != null) {
            calMonth = bundle.getString(CAL_MONTH).toString()
            eventId = bundle.getString(EVENT_ID).toString()
        }
        // The toolbar's menu icon is reused as a back arrow, and it leaves the screen the same way
        // as the OK button.
        findViewById<ImageView>(R.id.img_menu).setImageResource(R.drawable.ic_back1)
        findViewById<ImageView>(R.id.img_menu).setSafeOnClickListener {
            hideKeyboard()
            onBackPressed()
        }
        findViewById<AppCompatButton>(R.id.btn_ok).setSafeOnClickListener {
            hideKeyboard()
            onBackPressed()
        }

        findViewById<CircleImageView>(R.id.img_profile).setSafeOnClickListener {
            startActivity(Intent(this, StProfileActivity::class.java))
        }
        findViewById<ImageView>(R.id.img_notification_toolbar).setSafeOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))

        }
        getCalendarData()
    }

    /**
     * This closes the screen with a slide animation by calling finish directly rather than the
     * superclass method.
     */
    override fun onBackPressed() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    /**
     * Each call sends a new request and then re-registers the observer; the retry button in the
     * network error dialog uses this path as well.
     */
    fun getCalendarData() {
        val map = mapOf(
            "date" to calMonth,
            "id" to eventId,
        )
        calendarViewModel.getTimeTableData(map)
        setUpObserver()
    }

    fun setUpObserver() {
        // The earlier observer is cleared before a new one is added, so repeated retries do not
        // show the dialog or fill the screen more than once per update.
        calendarViewModel.calendarResponse.removeObservers(this)
        calendarViewModel.calendarResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    // Any exception from showing the dialog is ignored, and the screen keeps
                    // waiting for the next status.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    setData(it.data?.data!!)
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                }

                // The session ends here: stored preferences are cleared, the server's message is
                // shown, the view model logs out, and the login screen replaces this one.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(this, it.message!!, "2")
                    calendarViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // With no message, the observer returns early and no retry dialog is shown.
                    val message = it.message ?: return@observe
                    showDialogN(
                        this,
                        R.layout.dialog_common
                    ) {

                        findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.text = getStr(R.string.retry)

                        // The retry button dismisses the loader and calls getCalendarData again,
                        // which restarts the request and the observer.
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                            dismissLoader()
                            getCalendarData()
                        }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * There are three layouts: "exam", "a_exam", and any other type. Each one sets which title,
     * subject, description and priority views are visible. Description and priority rows are
     * hidden as a pair (label and value) when their text is empty.
     */
    private fun setData(data: EventDetailResponse.Data) {
        // For an exam with a subject, the title and its label are hidden and the subject goes into
        // tv_subjects_topics. With an empty subject, the title is shown instead.
        if (data.type.equals("exam")) {
            if (data.subject.equals("")) {
                findViewById<AppCompatTextView>(R.id.tv_descriptions).visible()
                findViewById<AppCompatTextView>(R.id.tv_subjects_topics).gone()
                findViewById<AppCompatTextView>(R.id.tv_class_title).visible()
                findViewById<AppCompatTextView>(R.id.tv_subjects).gone()
                findViewById<AppCompatTextView>(R.id.tv_class_title).text = data.title

            } else {
                findViewById<AppCompatTextView>(R.id.tv_descriptions).gone()
                findViewById<AppCompatTextView>(R.id.tv_class_title).gone()
                findViewById<AppCompatTextView>(R.id.tv_subjects_topics).text = data.subject
            }
            if (data.description.equals("")) {
                findViewById<AppCompatTextView>(R.id.tv_desc).gone()
                findViewById<AppCompatTextView>(R.id.tv_description).gone()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_desc).visible()
                findViewById<AppCompatTextView>(R.id.tv_description).visible()
                findViewById<AppCompatTextView>(R.id.tv_description).text = data.description
            }
            if (data.priority.equals("")) {
                findViewById<AppCompatTextView>(R.id.tv_priority).gone()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).gone()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_priority).visible()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).visible()
                // In both exam branches the priority key is shown as it arrives, without the label
                // mapping used for other types.
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).text = data.priority
            }

        } else if (data.type.equals("a_exam")) {
            // An "a_exam" always shows the title and never the subject views.
            findViewById<AppCompatTextView>(R.id.tv_descriptions).visible()
            findViewById<AppCompatTextView>(R.id.tv_class_title).visible()
            findViewById<AppCompatTextView>(R.id.tv_subjects).gone()
            findViewById<AppCompatTextView>(R.id.tv_subjects_topics).gone()
            findViewById<AppCompatTextView>(R.id.tv_class_title).text = data.title
            if (data.description.equals("")) {
                findViewById<AppCompatTextView>(R.id.tv_desc).gone()
                findViewById<AppCompatTextView>(R.id.tv_description).gone()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_desc).visible()
                findViewById<AppCompatTextView>(R.id.tv_description).visible()
                findViewById<AppCompatTextView>(R.id.tv_description).text = data.description
            }
            if (data.priority.equals("")) {
                findViewById<AppCompatTextView>(R.id.tv_priority).gone()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).gone()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_priority).visible()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).visible()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).text = data.priority
            }
            

        } else {
            findViewById<AppCompatTextView>(R.id.tv_descriptions).visible()
            findViewById<AppCompatTextView>(R.id.tv_class_title).visible()
            findViewById<AppCompatTextView>(R.id.tv_subjects).gone()
            findViewById<AppCompatTextView>(R.id.tv_subjects_topics).gone()
            findViewById<AppCompatTextView>(R.id.tv_class_title).text = data.title
            if (data.description.equals("")) {
                findViewById<AppCompatTextView>(R.id.tv_desc).gone()
                findViewById<AppCompatTextView>(R.id.tv_description).gone()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_desc).visible()
                findViewById<AppCompatTextView>(R.id.tv_description).visible()
                findViewById<AppCompatTextView>(R.id.tv_description).text = data.description
            }
            if (data.priority.equals("")) {
                findViewById<AppCompatTextView>(R.id.tv_priority).gone()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).gone()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_priority).visible()
                findViewById<AppCompatTextView>(R.id.tv_priority_cal).visible()

                // Map the priority key to its display label
                when {
                    // For example, "imp_noturgent" becomes "Important, Not Urgent". A key that
                    // matches none of the four cases leaves tv_priority_cal with whatever text it
                    // already had.
                    data.priority.equals("imp_urgent") -> {
                        findViewById<AppCompatTextView>(R.id.tv_priority_cal).text = "Important, Urgent"
                    }

                    data.priority.equals("notimp_urgent") -> {
                        findViewById<AppCompatTextView>(R.id.tv_priority_cal).text = "Not Important, Urgent"
                    }

                    data.priority.equals("imp_noturgent") -> {
                        findViewById<AppCompatTextView>(R.id.tv_priority_cal).text = "Important, Not Urgent"
                    }

                    data.priority.equals("notimp_noturgent") -> {
                        findViewById<AppCompatTextView>(R.id.tv_priority_cal).text = "Not Important, Not Urgent"
                    }
                }
            }
        }

        // After the branches, an empty title falls back to the subject. For an exam with the
        // subject "Maths" and an empty title, tv_class_title was already set gone, so the fallback
        // text is not visible there. For other types it is shown.
        if (data.title.equals("")){
            findViewById<AppCompatTextView>(R.id.tv_class_title).text =data.subject

        }
        

        // The details become visible only here, after every field has been set.
        findViewById<ScrollView>(R.id.sv_event_details).visible()
    }

    companion object {
        const val CAL_MONTH = "cal_month"
        const val EVENT_ID = "event_id"
        /**
         * The two extras are stored under the same keys that setUi reads back, so callers should
         * build this screen's intent here.
         */
        fun getStartIntent(context: Context, calMonth: String, eventId: String): Intent {
            return Intent(context, EventDetailsActivity::class.java)
                .putExtra(CAL_MONTH, calMonth)
                .putExtra(EVENT_ID, eventId)
        }
    }
}
