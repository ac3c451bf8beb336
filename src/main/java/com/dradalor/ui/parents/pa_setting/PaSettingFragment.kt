/*
 * Shows the parent settings screen: a profile picture, toolbar buttons and a switch that turns
 * notifications on or off. The view model supplies the stored user, which sets the switch and
 * loads the image. A tap on the switch sends "1" or "0" through setNotification. The response
 * observer is attached lazily on the first request and then drives the loader, the toasts, the
 * logout on UNAUTHORIZED and a retry dialog on network errors.
 */
package com.dradalor.ui.parents.pa_setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.parents.parents_profile.ParentsProfileActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.setting.ViewModel.SettingViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.cynenix.ui.base.BaseFragment

import org.koin.android.viewmodel.ext.android.viewModel

class PaSettingFragment : BaseFragment(R.layout.fragment_setting) {
    private val settingViewModel by viewModel<SettingViewModel>()
    /**
     * The last value the user chose ("1" or "0"). It stays empty until the first tap, and the
     * retry button resends it.
     */
    var status=""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        setUi()
    }

    override fun onResume() {
        super.onResume()
        settingViewModel.getUserFromPref()
        // Observers bound to the fragment outlive its view, so old ones are removed first;
        // otherwise each resume would add another image loader.
        settingViewModel.user.removeObservers(this)
        settingViewModel.user.observe(this) {
            Glide.with(this).load(it.profileImage).into(requireView().findViewById<ImageView>(R.id.img_profile))
        }
    }

    fun setUi() {

        // Created before any request can be sent, because the LOADING branch of setUpObserver
        // shows this dialog.
        progressDialog= MyCustomProgressDialog(requireActivity())
        settingViewModel.getUserFromPref()
        settingViewModel.user.observe(viewLifecycleOwner) {
            // The stored setting is compared as a string, so a value of 1 checks the switch and
            // anything else leaves it unchecked.
            requireView().findViewById<Switch>(R.id.switch_notification).isChecked=it.notificationSetting.toString()=="1"
        }


        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(),ParentsProfileActivity::class.java))
        }

        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            // The cast requires the host to be ParentsDashboardActivity; any other host would fail
            // here.
            requireActivity().hideKeyboard()
            (activity as ParentsDashboardActivity).toggleDrawer()
        }

        requireView().findViewById<View>(R.id.img_notification_toolbar).setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), NotificationActivity::class.java))
        }

        requireView().findViewById<Switch>(R.id.switch_notification).setOnCheckedChangeListener(object:
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // only react to user taps, not to the state restored from the saved setting
                if (buttonView!=null) {
                    if (buttonView.isPressed) {
                        if (isChecked) {
                            // The value is stored before the request so that a network-error retry
                            // can send the same choice again.
                            status="1"
                            callNotificationApi("1")
                        } else {
                            status="0"

                            callNotificationApi("0")

                        }
                    }

                }
            }

        })
    }
    fun setUpObserver(){
        // Bound to viewLifecycleOwner, so this observer goes away with the view and
        // callNotificationApi adds it again when needed.
        settingViewModel.settingResponse.observe(viewLifecycleOwner, Observer { setting ->
            when (setting?.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    // Any exception from showing the dialog is ignored, so a failed show does not
                    // stop the request flow.
                    try {
                        progressDialog.show()
                    }catch (e: Exception){}
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Style "1" is used for the success toast and "2" for the error toasts below.
                    showToasty(requireActivity(), setting.data?.message!!, "1")

                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(requireActivity(), setting.message!!, "2")
                }

                Status.UNAUTHORIZED->{
                    progressDialog.dismiss()
                    // Stored data is cleared and the view model logs out before the login screen
                    // opens. Finishing the activity afterwards keeps back navigation from
                    // returning to this screen.
                    Prefs.clearAllData(requireActivity())
                    showToasty(requireActivity(), setting.message!!, "2")
                    settingViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(),LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val errorMessage = setting?.message
                    // If there is no message, no dialog is shown and the update is ignored.
                    if (errorMessage != null) {
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = errorMessage
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                               // Resends the saved field, not a new value; for example, after a
                               // failed "0" request the retry sends "0" again.
                               callNotificationApi(status)
                            }
                        }
                    } else {
                        return@Observer
                    }
                }
                else -> Unit
            }
        })

    }

    private fun callNotificationApi(status: String) {
        settingViewModel.setNotification(mapOf("status" to status.toString()))
        // The observer is added only when none exists, so repeated taps do not stack duplicate
        // handlers.
        if (!settingViewModel.settingResponse.hasObservers()) setUpObserver()
    }
}
