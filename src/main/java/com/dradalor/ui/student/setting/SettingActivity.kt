/*
 * Settings screen that shows the stored user's notification setting and profile image, and sends a
 * notification-setting change through the view model when the user flips the switch. Each resume
 * asks the view model for the user, and two observers on user refresh the switch and the image. A
 * user toggle stores "1" or "0" in status, calls setNotification and re-attaches the
 * settingResponse observer. That observer drives the progress dialog, toasts, a retry dialog that
 * resends the last status, and a logout path.
 */
package com.dradalor.ui.student.setting

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.Switch

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.setting.ViewModel.SettingViewModel
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.cynenix.ui.base.BaseActivity

import de.hdodenhof.circleimageview.CircleImageView

import org.koin.android.viewmodel.ext.android.viewModel

class SettingActivity : BaseActivity() {
    /**
     * Last value sent to the server, kept so the retry button in the network-error dialog can
     * resend it; empty until the first user toggle.
     */
    var status = ""
    private val settingViewModel: SettingViewModel by viewModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_setting)
        setUi()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only at creation, so the user data is
        // requested again each time.
        settingViewModel.getUserFromPref()
    }

    fun setUi() {
        // Must be assigned before setUpObserver runs, because the LOADING branch calls show on it.
        progressDialog = MyCustomProgressDialog(this@SettingActivity)

        findViewById<ImageView>(R.id.img_menu).setImageResource(R.drawable.ic_back1)

        settingViewModel.user.observe(this) {
            // The switch is on only when notificationSetting prints as exactly "1"; any other
            // value, including null, leaves it off. This assignment fires the change listener, but
            // isPressed is false then, so no request is sent.
            findViewById<Switch>(R.id.switch_notification).isChecked = it.notificationSetting.toString()=="1"
        }
        settingViewModel.user.observe(this) { userData ->
            Glide
                .with(this)
                .load(userData.profileImage)
                .into(findViewById<CircleImageView>(R.id.img_profile))
        }


        findViewById<ImageView>(R.id.img_menu).setSafeOnClickListener {
            hideKeyboard()
            onBackPressed()
        }
        findViewById<ImageView>(R.id.img_notification_toolbar).setSafeOnClickListener {
            startActivity(Intent(this@SettingActivity, NotificationActivity::class.java))
        }

        findViewById<CircleImageView>(R.id.img_profile).setSafeOnClickListener {
            startActivity(Intent(this@SettingActivity, StProfileActivity::class.java))
        }
        // Only react to changes made by the user, not to programmatic isChecked updates
        findViewById<Switch>(R.id.switch_notification)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView != null && buttonView.isPressed) {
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

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    fun setUpObserver() {
        // setUpObserver runs on every toggle, so old observers are removed first; otherwise each
        // toggle would add another observer and one response would raise repeated toasts or
        // dialogs.
        settingViewModel.settingResponse.removeObservers(this)
        settingViewModel.settingResponse.observe(this) {

            when (it.status) {
                com.dradalor.enums.Status.LOADING -> {
                    hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (_: Exception) {
                    }
                }

                com.dradalor.enums.Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // A success response must carry non-null data with a non-null message, or the
                    // !! throws.
                    showToasty(this, it.data?.message!!, "1")
                }

                com.dradalor.enums.Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(this, it.message!!, "2")

                }

                com.dradalor.enums.Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // The retry dialog appears only when the response has a message; without one,
                    // only the progress dialog is dismissed.
                    it.message?.let { it1 ->
                        showDialogN(this, R.layout.dialog_common)
                        {
                            val messageLTV =
                                this.findViewById<AppCompatTextView>(R.id.messageLTV)
                            messageLTV?.text = it1
                            this.findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                getStr(this@SettingActivity, R.string.retry)
                            this.findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.setSafeOnClickListener {
                                    dismissLoader()
                                    // Resends the field status, which is the last value the user
                                    // toggled to.
                                    callNotificationApi(status)
                                }
                        }
                    }
                }

                else -> {
                    // Unauthorized: stored data is cleared and login opens, as on the fragment.
                    progressDialog.dismiss()
                    // Reached for any status other than the four handled above.
                    Prefs.clearAllData(this)
                    it.message?.let { msg -> showToasty(this, msg, "2") }
                    settingViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            }
        }
    }

    fun callNotificationApi(status: String) {
        // For example, switching on builds the map {status=1} and switching off builds {status=0}.
        val data = mapOf(
            Pair("status", status.toString())
        )
        settingViewModel.setNotification(data)
        setUpObserver()
    }

}
