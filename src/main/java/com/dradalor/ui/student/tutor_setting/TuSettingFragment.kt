/*
 * Shows the tutor settings screen, with a notification switch, the profile image and toolbar
 * buttons that open the profile, the notifications or the drawer. The switch and image come from
 * the user that SettingViewModel loads from preferences in onResume. When the user presses the
 * switch, callNotificationApi sends the new status. It then attaches the settingResponse observer,
 * which drives the progress dialog, toasts, logout and a retry dialog. The status field keeps the
 * last value sent so a retry can resend it.
 */
package com.dradalor.ui.student.tutor_setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Switch
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.setting.ViewModel.SettingViewModel
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.cynenix.ui.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_setting.*
import org.koin.android.viewmodel.ext.android.viewModel

class TuSettingFragment : BaseFragment(R.layout.fragment_setting) {

    private val settingViewModel: SettingViewModel by viewModel()
    /**
     * Empty until the switch is first pressed, then "1" or "0". The network-error retry resends
     * this value.
     */
    var status = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()


    }

    override fun onResume() {
        super.onResume()

        settingViewModel.getUserFromPref()
        // Clearing earlier observers first keeps repeated onResume calls from stacking duplicate
        // observers on the same user data.
        settingViewModel.user.removeObservers(this)
        settingViewModel.user.observe(this) {
            // The switch is checked only when notificationSetting prints as "1", so 0 or null
            // leave it unchecked. This programmatic change fires the listener in setUi, but the
            // isPressed check keeps it from calling the API.
            requireView().findViewById<Switch>(R.id.switch_notification).isChecked =
                it.notificationSetting.toString() == "1"

            Glide.with(this)
                .load(it.profileImage)
                .into(img_profile)
        }
    }

    fun setUi() {

        // setUpObserver shows and dismisses this dialog, so setUi must run before any notification
        // call.
        progressDialog = MyCustomProgressDialog(requireActivity())

        img_profile.setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), TutorProfileActivity::class.java))
        }
        img_menu.setSafeOnClickListener {
            hideKeyboard(requireActivity())
            (activity as TutorDashboardActivity).toggleDrawer()
        }

        img_notification_toolbar.setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), TuNotificationActivity::class.java))
        }

        requireView().findViewById<Switch>(R.id.switch_notification).setOnCheckedChangeListener { buttonView, isChecked ->
            // only react to user presses, not to programmatic setChecked calls
            if (buttonView != null) {
                if (buttonView.isPressed) {
                    if (isChecked) {
                        // Saved before the request so the retry button resends the same value.
                        status = "1"
                        callNotificationApi(
                            "1"
                        )
                    } else {
                        status = "0"
                        callNotificationApi("0")


                    }
                }
            }
        }


    }

    fun setUpObserver() {

        // callNotificationApi re-registers this observer after every request. Removing the old one
        // first keeps a single observer, which receives the latest response state.
        settingViewModel.settingResponse.removeObservers(this.viewLifecycleOwner)
        settingViewModel.settingResponse.observe(this.viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(requireActivity())
                    // Any exception thrown while showing the dialog is swallowed.
                    kotlin.runCatching { progressDialog.show() }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val response = it.data
                    showToasty(requireActivity(), response?.message!!, "2")
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(requireActivity(), it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored data is cleared and the user is logged out before LoginActivity
                    // opens. finish() then removes this screen from the back stack.
                    Prefs.clearAllData(requireActivity())
                    showToasty(requireActivity(), it.message!!, "2")
                    settingViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // With no message, no retry dialog is shown.
                    val msg = it.message ?: return@observe
                    requireActivity().showDialogN(R.layout.dialog_common) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)?.text = msg
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                            requireActivity().getStr(R.string.retry)
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                            dismissLoader()
                            // Retry uses the status field, which holds the value from the last
                            // switch press.
                            callNotificationApi(status)
                        }
                    }
                }
                else -> {

                }
            }
        }
    }

    private fun callNotificationApi(
        status: String,
    ) {
        // The request body has one key, "status", set to "1" or "0".
        var map = mapOf(
            "status" to status.toString(),
        )
        settingViewModel.setNotification(map)
        setUpObserver()
    }


}
