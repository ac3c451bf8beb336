/*
 * Shows a settings screen whose notification switch and profile image are filled from the user
 * that the view model reloads from preferences on every resume. When the user taps the switch, the
 * fragment sends "1" or "0" through the view model and then attaches an observer to the response.
 * That observer shows a progress dialog and toasts. An unauthorized result clears stored data,
 * logs out and opens login. A network error offers a retry that resends the last requested status.
 */
package com.dradalor.ui.student.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.setting.ViewModel.SettingViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.cynenix.ui.base.BaseFragment
import kotlinx.android.synthetic.main.dialog_common.*
import kotlinx.android.synthetic.main.fragment_setting.*
import org.koin.android.viewmodel.ext.android.viewModel

class SettingFragment : BaseFragment(R.layout.fragment_setting) {

    /**
     * The last status sent, "1" or "0". The network-error retry resends it. It stays empty until
     * the first tap.
     */
    var status = ""
    private val settingViewModel: SettingViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    fun setUi() {
        progressDialog = MyCustomProgressDialog(requireActivity())
        settingViewModel.user.observe(viewLifecycleOwner) {
           // The value is compared as text, so any value that prints as 1 checks the switch.
           // Anything else, including null, unchecks it.
           switch_notification.isChecked = "${it.notificationSetting}" == "1"
        }
        settingViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this).load(it.profileImage)
                .into(img_profile)
        }

        switch_notification.setOnCheckedChangeListener { buttonView, isChecked ->
            // Only user taps change the setting, not programmatic updates
            if (buttonView?.isPressed == true) {
                if (isChecked) {
                    status = "1"
                    callNotificationApi(status)
                } else {
                    status = "0"
                    callNotificationApi(status)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume makes the switch and image reflect stored values when the user
        // returns to this screen.
        settingViewModel.getUserFromPref()
    }

    fun setUpObserver() {
        // Every API call runs this setup, so removing old observers first keeps a single observer.
        // Without it, repeated taps would show duplicate dialogs and toasts.
        settingViewModel.settingResponse.removeObservers(viewLifecycleOwner)
        settingViewModel.settingResponse.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    // If showing the dialog throws, the error is ignored and the request still
                    // proceeds.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.data?.message!!, "1")
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored data is cleared before logging out, and the activity is finished
                    // after launching login.
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    settingViewModel.logout()
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            LoginActivity::class.java
                        ))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let {
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            messageLTV?.text = it
                            submitLBTN?.text = requireActivity().getStr(R.string.retry)
                                submitLBTN?.setSafeOnClickListener {
                                    // Retry resends the saved status field, not the switch's
                                    // current state. For example, after turning the switch off,
                                    // "0" is sent again.
                                    dismissLoader()
                                    callNotificationApi(status)
                                }
                        }
                    }
                }
                else -> {
                }

            }
        })
    }
    /**
     * Builds a single-entry map such as status to "1", starts the request, and only then sets up
     * the observer.
     */
    private fun callNotificationApi(status: String) {
        val params = mapOf("status" to "$status")
        settingViewModel.setNotification(params)
        setUpObserver()
    }
}
