/*
 * Shows the parent's notification list and lets the user delete one notification or all of them.
 * Setup creates the progress dialog, registers observers on the view model's list and delete
 * responses, and only then asks for the list. Each response drives the progress dialog and either
 * the list or the empty placeholder. The chosen id is kept in notification_id between the confirm
 * dialog and the delete request, so a retry after a network error resends the same id. A
 * successful delete reloads the list.
 */
package com.dradalor.ui.parents.pa_notification

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.PaNotificationResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.pa_notification.ViewModel.PaNotificationViewModel
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.getStr
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseFragment
import org.koin.android.viewmodel.ext.android.viewModel

class PaNotificationFragment : BaseFragment(R.layout.activity_notification), PaNotificationAdapter.OnRequestClick {
    private val paNotificationListViewModel: PaNotificationViewModel by viewModel()
    /**
     * Holds the id of the notification chosen for deletion. It is read later by
     * deleteNotification, including the network-error retry path.
     */
    var notification_id=""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }
    fun setUi()
    {
        // progressDialog is assigned before the observers are registered because every observer
        // branch calls show or dismiss on it.
        progressDialog = MyCustomProgressDialog(requireActivity())
        setUpObserver()
        getNotificationList()
        requireView().findViewById<View>(R.id.tv_delete_all).setSafeOnClickListener {
            // Clears any id left over from an earlier single delete, so this request does not
            // resend that id.
            notification_id=""
            deleteNotificationDialog("0")
        }
        // The back icon is swapped for a menu icon. Its click casts the host to
        // ParentsDashboardActivity, so this fragment must be hosted there, or the cast throws
        // ClassCastException.
        requireView().findViewById<ImageView>(R.id.img_back_notification).setImageResource(R.drawable.ic_menu)
        requireView().findViewById<View>(R.id.img_back_notification).setSafeOnClickListener {
            (activity as ParentsDashboardActivity).toggleDrawer()
        }
    }
    fun setRvNotificationList(data: List<PaNotificationResponse.Data>) {
        // With three items, an adapter is built over all three and delete-all is shown. An empty
        // list hides both the list and delete-all, so delete-all is only offered when there is
        // something to delete.
        if (data.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.rv_notificatiom).adapter = PaNotificationAdapter(requireActivity(), data,this)
            requireView().findViewById<View>(R.id.rv_notificatiom).visible()
            requireView().findViewById<View>(R.id.ll_no_data_notification).gone()
            requireView().findViewById<View>(R.id.tv_delete_all).visible()
        }
        else
        {
            requireView().findViewById<View>(R.id.rv_notificatiom).gone()
            requireView().findViewById<View>(R.id.tv_delete_all).gone()
            requireView().findViewById<View>(R.id.ll_no_data_notification).visible()
        }
    }
    fun getNotificationList()
    {
        paNotificationListViewModel.getNotificationList()
    }
    fun setUpObserver() {
        paNotificationListViewModel.notificationListResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(requireActivity())
                    // Showing the progress dialog can throw, for example when the window is not
                    // ready. Any such exception is swallowed so the request flow continues.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val response: PaNotificationResponse? = it.data
                    // The list is handed to setRvNotificationList, which chooses between the list
                    // and the empty state.
                    setRvNotificationList(response?.data!!)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    // A failed load shows the same empty state as an empty list.
                    requireView().findViewById<View>(R.id.rv_notificatiom).gone()
                    requireView().findViewById<View>(R.id.tv_delete_all).gone()
                    requireView().findViewById<View>(R.id.ll_no_data_notification).visible()

                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored data is cleared first, then the server message is shown, then the
                    // view model logs out. Login is opened and this activity is finished, so the
                    // user cannot go back into the dashboard.
                    Prefs.clearAllData(requireActivity())
                    showToasty(requireActivity(), it.message!!, "2")
                    paNotificationListViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // A retry dialog appears only when the response carries a message. Without
                    // one, only the progress dialog is dismissed.
                    it.message?.let { it1 ->
                        showDialogN(requireActivity(), R.layout.dialog_common) {

                            findViewById<AppCompatTextView>(R.id.messageLTV)
                                ?.text = it1
                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.text = requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.setSafeOnClickListener {

                                    dismissLoader()
                                    // Retry repeats the list request, and its result arrives
                                    // through the same observer.
                                    getNotificationList()
                                }
                        }
                    }
                }
            }
        }
        paNotificationListViewModel.deleteNotificationResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(requireActivity())
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // After a delete succeeds, the list is fetched again so the screen shows the
                    // server's current notifications instead of being edited locally.
                    getNotificationList()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()

                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(requireActivity(), it.message!!, "2")
                    paNotificationListViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { it1 ->
                        showDialogN(requireActivity(), R.layout.dialog_common) {

                            findViewById<AppCompatTextView>(R.id.messageLTV)
                                ?.text = it1
                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.text = requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.setSafeOnClickListener {

                                    dismissLoader()
                                    // Retry resends the id still stored in notification_id, so
                                    // that field must not change while this dialog is open.
                                    deleteNotification()
                                }
                        }
                    }
                }
            }
        }
    }
    fun onBackPressed() {
        // Pops the host activity's fragment back stack, not this fragment's child manager.
        requireActivity().supportFragmentManager.popBackStack()
    }

    override fun onRequestClick(listPosition: Int, id: String, status: String) {

    }

    override fun onDeleteClick(listPosition: Int, id: String) {
        // The id is stored before confirmation because the Yes button's click reads it later
        // through deleteNotification.
        notification_id=id
        deleteNotificationDialog("1")
    }

    fun deleteNotification()
    {
        // The request body is a single-entry map keyed notification_id.
        val notification_if = mapOf("notification_id" to notification_id)
        paNotificationListViewModel.deleteNotification(notification_if)
    }

    /**
     * A status of "1" asks about one notification, and any other value asks about all of them.
     * Only the message text depends on status; the request sent on Yes is the same either way.
     */
    private fun deleteNotificationDialog(status: String) {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Not cancelable, so only No or Yes closes the dialog.
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        // The window's current attributes are copied first, then only the size and gravity are
        // overridden, so the dialog spans the screen width centred.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        val tvNo: TextView = dialog.findViewById(R.id.tvNo)
        val tvYes: TextView = dialog.findViewById(R.id.tvYes)
        val messageLTV = dialog.findViewById<TextView>(R.id.messageLTV)
        if(status=="1") {
            messageLTV.text = "Are you sure you want to delete this notification?"
        }
        else
        {
            messageLTV.text = "Are you sure you want to delete all notification?"
        }
        tvNo.setOnClickListener {
            dialog.dismiss()
        }
        tvYes.setOnClickListener {
            // The dialog closes before the request starts, so it does not overlap the progress
            // dialog that the LOADING state shows.
            dialog.dismiss()
           deleteNotification()
        }
        dialog.show()
    }
}
