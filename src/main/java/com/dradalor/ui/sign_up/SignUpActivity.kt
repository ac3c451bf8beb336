/*
 * Drives the sign-up screen: the sign-up button checks the name and a 10-digit mobile number, then
 * asks the view model to send an OTP for that number. After the first request, observers on the
 * view model's sign-up and send-OTP results are attached. They show a shared progress dialog while
 * loading, show toasts on errors and offer a retry dialog on network errors. A successful OTP send
 * opens the OTP screen with the auth id, name, mobile and referral code, and a successful sign-up
 * opens the selection screen. The back key and the account link both return to login and close
 * this screen.
 */
package com.dradalor.ui.sign_up

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.otp.OtpActivity
import com.dradalor.ui.selection.SelectionActivity
import com.dradalor.ui.sign_up.ViewModel.SignUpViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.asString
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.start2
import com.cynenix.ui.base.BaseActivity
import org.koin.android.viewmodel.ext.android.viewModel

class SignUpActivity : BaseActivity() {

    private val signUpViewModel by viewModel<SignUpViewModel>()

    /**
     * Holds the referral code read at the last request so the OTP success handler can forward it
     * to the OTP screen.
     */
    var referCode: String = ""

    /**
     * Set by setUpObserver so repeated requests do not stack duplicate observers.
     */
    private var observersSet = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        setUi()
    }

    fun setUi() {
        // Must run before any request, because every observer branch calls getProgressDialog().
        setProgressDialog(MyCustomProgressDialog(this))

        val btnSignUp = findViewById<AppCompatButton>(R.id.btn_sign_up)
        btnSignUp.setSafeOnClickListener {
            callSendOtpApi()
        }

        // Same path as onBackPressed: open login and finish this screen.
        val llAcc = findViewById<LinearLayout>(R.id.ll_acc)
        llAcc.setSafeOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Checks are ordered, so only the first failure is reported; with both fields empty, only the
     * name error shows. A mobile of "98765" passes the empty check but fails the length check, and
     * focus moves to the phone field. The referral code is never checked.
     */
    private fun validate(): Boolean {
        val mobile = findViewById<AppCompatEditText>(R.id.edt_phone_no).asString()
        val name = findViewById<AppCompatEditText>(R.id.edt_name).asString()

        if (name.isEmpty()) {
            showToasty(getString(R.string.error_name), "2")
            return false
        } else if (mobile.isEmpty()) {
            showToasty(getString(R.string.error_mobile_no), "2")
            return false
        } else if (mobile.length != 10) {
            showToasty(
                getStr(R.string.please_enter_valid_mobile_number) ?: "",
                "2"
            )
            findViewById<AppCompatEditText>(R.id.edt_phone_no).requestFocus()
            return false
        }
        return true
    }


    /**
     * Runs after each request, not in onCreate, so nothing is observed until the first request.
     * Observers are registered only on the first call.
     */
    fun setUpObserver() {
        if (observersSet) return
        observersSet = true
        signUpViewModel.signUpResponse.observe(this) { resource ->
            when (resource!!.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    // A failure while showing the dialog is swallowed, so the request carries on
                    // without a visible loader.
                    try {
                        getProgressDialog().show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    getProgressDialog().dismiss()
                    val apiResponse = resource.data
                    showToasty(apiResponse?.message.toString(), "1")
                    // Sign-up success leaves this screen for the selection screen and finishes it.
                    startActivity(Intent(this, SelectionActivity::class.java))
                    finish()
                }
                Status.ERROR -> {
                    getProgressDialog().dismiss()
                   showToasty(resource.message!!, "2")
                }
                Status.NETWORK_ERROR -> {
                    getProgressDialog().dismiss()
                    //show no internet dialog
                    resource.message?.let {
                        showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = it
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                // Retry re-runs the request and repeats validation, so the current
                                // field contents are used, not those of the failed call.
                                dismissLoader()
                                callSignUpApi()
                            }
                        }
                    }
                }
                else -> {}
            }
        }

        signUpViewModel.sendOtpResponse.observe(this) { resource ->
            when (resource!!.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    try {
                        getProgressDialog().show()
                    } catch (e: Exception) {

                    }
                }
                Status.SUCCESS -> {
                    getProgressDialog().dismiss()
                    val apiResponse = resource.data
                    // If the response or its data is missing, toString() on null yields the text
                    // "null", which is then passed on as the auth id.
                    val authId = apiResponse?.data?.authId.toString()
                    // Name and mobile are read from the fields again when the response arrives,
                    // not from the values that were sent.
                    val name = findViewById<AppCompatEditText>(R.id.edt_name).asString()
                    val mobileNo = findViewById<AppCompatEditText>(R.id.edt_phone_no).asString()
                    start2(OtpActivity.getStartIntent(this,"false",authId,"",name,mobileNo,referCode))
                    finish()
                }
                Status.ERROR -> {
                    getProgressDialog().dismiss()
                    showToasty(resource.message!!, "2")
                }
                Status.NETWORK_ERROR -> {
                    getProgressDialog().dismiss()
                    //show no internet dialog
                    resource.message?.let {
                        showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = it
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                callSendOtpApi()
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Back never falls through to the default behaviour; it always opens login and closes this
     * screen.
     */
    override fun onBackPressed() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun callSignUpApi() {
        if (validate()) {
            // Assigned before the request so it is already set when the sign-up response arrives.
            referCode = findViewById<AppCompatEditText>(R.id.edt_referal_code).asString()

            val map = mapOf(
                "name" to findViewById<AppCompatEditText>(R.id.edt_name).asString(),
                "mobile" to findViewById<AppCompatEditText>(R.id.edt_phone_no).asString(),
                "referral_code" to referCode
            )
            // The request is issued before the observers exist; on the first call setUpObserver
            // registers them immediately afterwards.
            signUpViewModel.signup(map)
            setUpObserver()
        }
    }

    private fun callSendOtpApi() {
        if (validate()) {
            // The referral code is not sent with the OTP request; it is only kept for the OTP
            // screen on success.
            referCode = findViewById<AppCompatEditText>(R.id.edt_referal_code).asString()
            // The country code is fixed and the name is not included; only the mobile number
            // identifies the user here.
            val map = mapOf(
                "country_code" to "+91",
                "mobile" to findViewById<AppCompatEditText>(R.id.edt_phone_no).asString(),
                "type" to "1"

            )
            signUpViewModel.sendOtp(map)
            setUpObserver()
        }
    }

}
