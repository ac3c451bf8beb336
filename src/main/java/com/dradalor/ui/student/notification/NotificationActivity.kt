/*
 * Shows the signed-in student's notifications and lets them accept or reject a request, delete one
 * notification or delete them all. Each user action goes through a confirmation dialog, then calls
 * the view model, and the result arrives through one of four observed responses. The activity
 * stores the values for a pending action in its fields before the dialog opens, because the dialog
 * callbacks, the observers and their retry buttons send the request again from those fields. When
 * an accept succeeds, a second call grants the parent access and then opens AddParentsActivity.
 * Any other success reloads the list.
 */
package com.dradalor.ui.student.notification

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.dradalor.R
import com.dradalor.data.models.StNotificationResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.add_parents.AddParentsActivity
import com.dradalor.ui.student.notification.ViewModel.StNotificationViewModel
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

import kotlinx.android.synthetic.main.activity_notification.*
import kotlinx.android.synthetic.main.dialog_common.*

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The notification list adapter calls back into this activity through onRequestClick and
 * onDeleteClick.
 */
class NotificationActivity : BaseActivity(), NotificationAdapter.OnRequestClick {

    private val stNotificationListViewModel: StNotificationViewModel by viewModel()

    /**
     * notificationId, requestStatus and parent_id are always set together by onRequestClick and
     * are read later by acceptRejectRequest, callAddAccessApi and the add-parent observer.
     */
    var notificationId: String = ""
    var requestStatus: String = ""
    var parent_id: String = ""
    /**
     * This is separate from notificationId. onDeleteClick sets it, and the delete-all button sets
     * it to an empty string, before deleteNotification sends it.
     */
    var notification_id: String = ""

    /**
     * Guards setUpObserver so that repeated request calls never register a second set of
     * observers.
     */
    private var observersSet = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        setUi()
    }

    fun setUi() {
        // On API 21 and above, the status bar is drawn in the app colour instead of staying
        // translucent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = this.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = resources.getColor(R.color.app_color)
        }

        // Created before the first request, so the observers' show and dismiss calls have a dialog
        // to act on.
        progressDialog = MyCustomProgressDialog(this)

        getNotificationList()

        tv_delete_all.setSafeOnClickListener {
            // The id is cleared first, so a single id stored from an earlier delete tap is not
            // sent with the delete-all request.
            notification_id = ""
            deleteNotificationDialog("0")
        }

        // back press of activity
        img_back_notification.setSafeOnClickListener {
            onBackPressed()
        }
    }

    /**
     * A non-empty list gets a new adapter on each call. This branch does not change the visibility
     * of the list or of the empty-state view.
     */
    fun setRvNotificationList(data: List<StNotificationResponse.Data>) {
        if (data.isNotEmpty()) {
            rv_notificatiom.adapter = NotificationAdapter(this, data, this)
            tv_delete_all.visible()
        } else {
            rv_notificatiom.gone()
            tv_delete_all.gone()
            ll_no_data_notification.visible()
        }
    }

    private fun getNotificationList() {
        // The request is started before the observers are ensured. setUpObserver registers them
        // only on the first call.
        stNotificationListViewModel.getNotificationList()

        setUpObserver()
    }

    private fun callAddAccessApi() {
        // Sends the stored parent_id, and the other four keys are sent as empty strings.
        val map = mapOf(
            "parent_id" to parent_id,
            "to_do_list" to "",
            "celender" to "",
            "classroom" to "",
            "coin" to ""
            )

        stNotificationListViewModel.addParents(map)
        setUpObserver()
    }

    /**
     * The first call registers observers on all four responses, using this activity as the
     * lifecycle owner. Later calls do nothing.
     */
    fun setUpObserver() {
        if (observersSet) return
        observersSet = true
        // Receives results of getNotificationList, including reloads after a successful delete,
        // reject or add-parent call.
        stNotificationListViewModel.notificationListResponse.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Throws if the response or its inner data list is null.
                    setRvNotificationList(it.data?.data!!)
                }

                Status.ERROR -> {
                    progressDialog.dismiss()

                    rv_notificatiom.gone()
                    ll_no_data_notification.visible()
                    tv_delete_all.gone()
                }

                Status.LOADING -> {
                    hideKeyboard()
                    // Exceptions from showing the progress dialog are swallowed, so a failed show
                    // does not crash the observer.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                // The stored preferences are cleared, the server message is shown, the view model
                // is logged out, and LoginActivity replaces this screen.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()

                    Prefs.clearAllData(this)
                    showToasty(it.message!!, "2")

                    stNotificationListViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()

                    // The retry dialog appears only when a message is present. A null message only
                    // dismisses the loader.
                    it.message?.let {
                        this.showDialogN(R.layout.dialog_common) {
                            messageLTV?.text = it
                            submitLBTN?.text = getStr(R.string.retry)
                            submitLBTN?.setSafeOnClickListener {
                                dismissLoader()
                                getNotificationList()
                            }
                        }
                    }
                }
            }
        }

        // Example: after the user accepts, requestStatus is "1", so a success here goes on to
        // callAddAccessApi. Any other status reloads the list.
        stNotificationListViewModel.acceptRejectResponse.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    progressDialog.dismiss()

                    if (requestStatus == "1"){
                        callAddAccessApi()
                    } else {
                        getNotificationList()
                    }
                }

                Status.ERROR -> {
                    progressDialog.dismiss()

                    // Throws if the error response carries no message.
                    showToasty(it.message!!, "2")
                }

                Status.LOADING -> {
                    hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                // Unlike the list observer, this branch logs out without showing a toast.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()

                    Prefs.clearAllData(this)

                    stNotificationListViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()

                    it.message?.let {
                        this.showDialogN(R.layout.dialog_common) {
                            messageLTV?.text = it
                            submitLBTN?.text = getStr(R.string.retry)
                            submitLBTN?.setSafeOnClickListener {
                                dismissLoader()
                                // Retry uses the stored notificationId and requestStatus, so the
                                // same decision is sent again.
                                acceptRejectRequest()
                            }
                        }
                    }
                }
            }
        }

        // Each successful delete, whether single or delete-all, reloads the list from the server.
        stNotificationListViewModel.deleteNotificationResponse.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    getNotificationList()
                }

                // A failed delete only hides the loader. No message is shown and the list stays as
                // it was.
                Status.ERROR -> {
                    progressDialog.dismiss()
                }

                Status.LOADING -> {
                    hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()

                    Prefs.clearAllData(this)
                    showToasty(it.message!!, "2")

                    stNotificationListViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()

                    it.message?.let {
                        this.showDialogN(R.layout.dialog_common) {
                            messageLTV?.text = it
                            submitLBTN?.text = getStr(R.string.retry)
                            submitLBTN?.setSafeOnClickListener {
                                // Retry sends the delete again with the current notification_id.
                                dismissLoader()
                                deleteNotification()
                            }
                        }
                    }
                }
            }
        }

        stNotificationListViewModel.addParentResponse.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    progressDialog.dismiss()

                    // requestStatus still holds the value from the accept step, so this branch
                    // opens AddParentsActivity after an accepted request.
                    if (requestStatus == "1"){
                        startActivity(Intent(this, AddParentsActivity::class.java))
                    } else {
                        getNotificationList()
                    }
                }

                Status.ERROR -> {
                    progressDialog.dismiss()

                    showToasty(it.message!!, "2")
                }

                Status.LOADING -> {
                    hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()

                    Prefs.clearAllData(this)

                    stNotificationListViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()

                    it.message?.let {
                        this.showDialogN(R.layout.dialog_common) {
                            messageLTV?.text = it
                            submitLBTN?.text = getStr(R.string.retry)
                            submitLBTN?.setSafeOnClickListener {
                                dismissLoader()
                                // Retry sends the add-access call again with the same stored
                                // parent_id.
                                callAddAccessApi()
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Finishes directly without calling the superclass, after setting the slide transition.
     */
    override fun onBackPressed() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    /**
     * Stores the tapped request's values before the dialog opens, because the Yes button and later
     * retries read them from these fields.
     */
    override fun onRequestClick(listPosition: Int, notificationId: String, status: String, parentId: String) {
        this.notificationId = notificationId
        this.requestStatus = status
        this.parent_id = parentId

        confirmStatusDialog(status)
    }

    /**
     * Stores the single id and opens the delete dialog in single mode ("1").
     */
    override fun onDeleteClick(listPosition: Int, notification_id: String) {
        this.notification_id = notification_id
        deleteNotificationDialog("1")
    }

    /**
     * Sends the stored id and status. Both the confirm dialog and the network-error retry call
     * this.
     */
    private fun acceptRejectRequest() {
        val map = mapOf(
            "notification_id" to notificationId,
            "status" to requestStatus,
        )

        stNotificationListViewModel.acceptRejectRequest(map)
        setUpObserver()
    }

    /**
     * Sends notification_id as it is now, either a single id or the empty value set by delete-all.
     */
    private fun deleteNotification() {
        val map = mapOf(
            "notification_id" to notification_id,
        )

        stNotificationListViewModel.deleteNotification(map)
        setUpObserver()
    }

    /**
     * Shares the dialog_exit layout with deleteNotificationDialog. Only the message and the Yes
     * action differ.
     */
    private fun confirmStatusDialog(status: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The dialog cannot be cancelled, so it closes only through No or Yes.
        dialog.setCancelable(false)

        // Copies the dialog window's current attributes, then widens it to full width and centres
        // it.
        val lWindowParams = WindowManager.LayoutParams()
        lWindowParams.copyFrom(dialog.window!!.attributes)
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        lWindowParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = lWindowParams

        val tvNo = dialog.findViewById<View>(R.id.tvNo) as TextView
        val tvYes = dialog.findViewById<View>(R.id.tvYes) as TextView
        val tvMessage = dialog.findViewById<View>(R.id.message) as TextView

        // Status "1" shows the accept text. Any other value shows the reject text.
        if (status == "1"){
            tvMessage.text = getString(R.string.accept_desc)
        } else {
            tvMessage.text = getString(R.string.reject_desc)
        }

        tvNo.setOnClickListener {
            dialog.dismiss()
        }

        tvYes.setOnClickListener {
            dialog.dismiss()
            // The dialog is dismissed before the request, so the LOADING branch's progress dialog
            // is not shown on top of it.
            acceptRejectRequest()
        }
        dialog.show()
    }

    /**
     * The status value only chooses the message: "1" means a single notification, and any other
     * value means all notifications.
     */
    private fun deleteNotificationDialog(status: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)

        val lWindowParams = WindowManager.LayoutParams()
        lWindowParams.copyFrom(dialog.window!!.attributes)
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        lWindowParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = lWindowParams

        val tvNo = dialog.findViewById<View>(R.id.tvNo) as TextView
        val tvYes = dialog.findViewById<View>(R.id.tvYes) as TextView
        val tvMessage = dialog.findViewById<View>(R.id.message) as TextView

        if (status == "1"){
            tvMessage.text = "Are you sure you want to delete this notification?"
        } else {
            tvMessage.text = "Are you sure you want to delete all notification?"
        }

        tvNo.setOnClickListener {
            dialog.dismiss()
        }

        // In both modes Yes calls deleteNotification. The mode is decided by the notification_id
        // value stored before the dialog opened.
        tvYes.setOnClickListener {
            dialog.dismiss()
            deleteNotification()
        }
        dialog.show()
    }
}
