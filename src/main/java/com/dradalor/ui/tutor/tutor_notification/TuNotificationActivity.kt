/*
 * Shows a tutor's notifications and lets the user accept or reject a request, delete one
 * notification or delete them all, all through TuNotificationViewModel. The list request is sent
 * from setUi, and setUpObserver then attaches one observer to each of three LiveData responses,
 * whatever request came first. Adapter clicks store the target id (and status) in fields, then
 * open a confirmation dialog. Its Yes button calls acceptRejectRequest or deleteNotification,
 * which read those fields. A successful accept, reject or delete reloads the list. An unauthorized
 * response clears prefs and sends the user to login, and a network error offers a retry of the
 * same call.
 */
package com.dradalor.ui.tutor.tutor_notification

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.dradalor.R
import com.dradalor.data.models.NotificationResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.tutor.tutor_notification.ViewModel.TuNotificationViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.gone
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_notification.*
import org.koin.android.viewmodel.ext.android.viewModel

class TuNotificationActivity : BaseActivity(), TuNotificationAdapter.OnRequestClick {
    private val tuNotificationListViewModel: TuNotificationViewModel by viewModel()
    /**
     * Id of the notification behind the last accept/reject click. acceptRejectRequest reads it,
     * including when a network-error retry runs, so it must be set before that call.
     */
    var notificationId = ""
    /**
     * Status string passed in by the adapter. "1" selects the accept wording in the confirmation
     * dialog, and it is sent unchanged as the "status" field.
     */
    var requestStatus = ""
    /**
     * Id sent by deleteNotification. onDeleteClick sets it to an item id and the delete-all button
     * sets it to an empty string, so one request method serves both cases.
     */
    var notification_id = ""
    /**
     * setUpObserver runs after every request, and this flag keeps it to a single registration.
     * Without it, each call would add another observer to each LiveData, and one response would
     * reload the list or open dialogs several times.
     */
    private var observersRegistered = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        setUi()
    }

    fun setUi() {
        // statusBarColor only takes effect when the window draws the system bar backgrounds and
        // the status bar is not translucent, so both flags are set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = resources.getColor(R.color.app_color)
        }
        // The progress dialog must exist before the first request, because every LOADING branch
        // below shows it.
        progressDialog = MyCustomProgressDialog(this)
        getNotificationList()
        img_back_notification.setSafeOnClickListener {
            onBackPressed()
        }
        // Delete-all clears any id left over from an earlier single delete. It passes "0" so the
        // dialog shows the delete-all wording.
        tv_delete_all.setSafeOnClickListener {
            notification_id = ""
            deleteNotificationDialog("0")
        }
    }

    /**
     * super is not called. The slide animation is set and the activity finishes directly.
     */
    override fun onBackPressed() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    fun setUpObserver() {
        if (observersRegistered) return
        observersRegistered = true
        // Any exception thrown by show() in the LOADING branch is swallowed so the observer keeps
        // running. The other branches dismiss the same dialog.
        tuNotificationListViewModel.notificationListResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(this)
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val studentAllNotificationListData = it.data?.data
                    setRvNotificationList(studentAllNotificationListData!!)
                }

                // A failed list load is shown like an empty list: no-data view, no list, no
                // delete-all button.
                Status.ERROR -> {
                    progressDialog.dismiss()
                    gone(rv_notificatiom)
                    visible(ll_no_data_notification)
                    gone(tv_delete_all)
                }

                // Stored prefs are cleared, the server message is toasted and the view model logs
                // out. LoginActivity is then started and this screen finished, so going back does
                // not return to it.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(
                        this,
                        it.message!!,
                        "2"
                    )
                    tuNotificationListViewModel.logout()
                    startActivity(
                        Intent(
                            this,
                            LoginActivity
                            ::class.java
                        )
                    )
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // With no message, nothing appears beyond the dismissed progress dialog.
                    // Otherwise a common dialog shows the message, with its button relabelled to
                    // retry.
                    val message = it.message ?: return@observe
                    showDialogN(
                        this,
                        R.layout.dialog_common
                    ) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)
                            ?.let { textView -> textView.text = message }
                        findViewById<AppCompatButton>(R.id.submitLBTN)
                            ?.let { textView -> textView.text = getStr(R.string.retry) }
                        findViewById<AppCompatButton>(R.id.submitLBTN)
                            ?.let { button ->
                                button.setSafeOnClickListener {
                                    dismissLoader()
                                    // Retry simply repeats the list request. The observers are
                                    // already attached, so setUpObserver returns at once.
                                    getNotificationList()
                                }
                            }
                    }
                }

                else -> {}
            }
        }

        // Accept/reject responses: success reloads the list so the changed request shows its new
        // state. ERROR only hides the progress dialog, with no message.
        tuNotificationListViewModel.acceptRejectResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(this)
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    getNotificationList()
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(
                        this,
                        it.message!!,
                        "2"
                    )
                    tuNotificationListViewModel.logout()
                    startActivity(
                        Intent(
                            this,
                            LoginActivity
                            ::class.java
                        )
                    )
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message ?: return@observe
                    showDialogN(
                        this,
                        R.layout.dialog_common
                    ) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)
                            ?.let { textView -> textView.text = message }
                        findViewById<AppCompatButton>(R.id.submitLBTN)
                            ?.let { textView -> textView.text = getStr(R.string.retry) }
                        findViewById<AppCompatButton>(R.id.submitLBTN)
                            ?.let { button ->
                                button.setSafeOnClickListener {
                                    dismissLoader()
                                    // Retry resends the same notificationId and requestStatus,
                                    // because those fields still hold the last clicked values.
                                    acceptRejectRequest()
                                }
                            }
                    }
                }

                else -> {}
            }
        }

        // Delete responses use the same pattern. Success reloads the list, which also hides the
        // list and delete-all button if nothing is left.
        tuNotificationListViewModel.deleteNotificationResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(this)
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    getNotificationList()
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(
                        this,
                        it.message!!,
                        "2"
                    )
                    tuNotificationListViewModel.logout()
                    startActivity(
                        Intent(
                            this,
                            LoginActivity
                            ::class.java
                        )
                    )
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message ?: return@observe
                    showDialogN(
                        this,
                        R.layout.dialog_common
                    ) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)
                            ?.let { textView -> textView.text = message }
                        findViewById<AppCompatButton>(R.id.submitLBTN)
                            ?.let { textView -> textView.text = getStr(R.string.retry) }
                        findViewById<AppCompatButton>(R.id.submitLBTN)
                            ?.let { button ->
                                button.setSafeOnClickListener {
                                    dismissLoader()
                                    // Retry reuses notification_id, so a failed delete-all is
                                    // retried as delete-all and a single delete as the same single
                                    // delete.
                                    deleteNotification()
                                }
                            }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * A new adapter is built for each loaded list, with this activity as its click listener.
     * Example: an empty list hides the list and the delete-all button and shows the no-data view.
     */
    fun setRvNotificationList(data: List<NotificationResponse.Data>) {
        if (data.isNotEmpty()) {
            rv_notificatiom.adapter = TuNotificationAdapter(this@TuNotificationActivity, data, this)
            visible(rv_notificatiom)
            gone(ll_no_data_notification)
            visible(tv_delete_all)
        } else {
            gone(rv_notificatiom)
            gone(tv_delete_all)
            visible(ll_no_data_notification)
        }
    }

    /**
     * The request starts first and the observers are attached right after, on the first call only.
     */
    fun getNotificationList() {
        tuNotificationListViewModel.getNotificationList()
        setUpObserver()
    }

    /**
     * The id and status are stored before the dialog opens, because acceptRejectRequest takes no
     * arguments and reads these fields when Yes is pressed.
     */
    override fun onRequestClick(listPosition: Int, id: String, status: String) {
        this.notificationId = id
        requestStatus = status
        confirmStatusDialog(status)

    }

    /**
     * The dialog is non-cancelable, so only its Yes and No buttons close it. It is stretched to
     * full width and centred, on a transparent background so the layout's own shape shows.
     */
    private fun confirmStatusDialog(status: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog.window!!.attributes = params
        val tvNo = dialog.findViewById(R.id.tvNo) as TextView
        val tvYes = dialog.findViewById(R.id.tvYes) as TextView
        val tvMessage = dialog.findViewById(R.id.tvMsg) as TextView
        //accept
        if (status == "1") {
            tvMessage.text = getString(R.string.accept_desc)
        } else {
            //reject
            tvMessage.text = getString(R.string.reject_desc)
        }
        tvNo.setOnClickListener {
            dialog.dismiss()
        }

        // The dialog is dismissed before the request so it is not left open under the progress
        // dialog.
        tvYes.setOnClickListener {
            dialog.dismiss()
            acceptRejectRequest()
        }
        dialog.show()
    }

    /**
     * The request body holds the two stored fields under the keys the view model call receives.
     */
    fun acceptRejectRequest() {
        val map = mapOf(
            "notification_id" to notificationId,
            "status" to requestStatus
        )
        tuNotificationListViewModel.acceptRejectRequest(map)
        setUpObserver()
    }

    /**
     * A single delete stores the item id, and "1" selects the single-item wording.
     */
    override fun onDeleteClick(listPosition: Int, id: String) {
        this.notification_id = id
        deleteNotificationDialog("1")
    }

    fun deleteNotification() {
        val map = mapOf(
            "notification_id" to notification_id
        )
        tuNotificationListViewModel.deleteNotification(map)
        setUpObserver()
    }

    /**
     * The status argument changes only the message. Yes always calls deleteNotification, which
     * tells single from delete-all by whatever notification_id holds.
     */
    private fun deleteNotificationDialog(status: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog.window!!.attributes = params
        val tvNo = dialog.findViewById(R.id.tvNo) as TextView
        val tvYes = dialog.findViewById(R.id.tvYes) as TextView
        val tvMessage = dialog.findViewById(R.id.tvMsg) as TextView
        if (status == "1") {
            tvMessage.text = "Are you sure you want to delete this notification?"
        } else {
            tvMessage.text = "Are you sure you want to delete all notification?"
        }
        tvNo.setOnClickListener {
            dialog.dismiss()
        }

        tvYes.setOnClickListener {
            dialog.dismiss()
            deleteNotification()
        }
        dialog.show()
    }
}
