/*
 * Runs a login screen that checks a mobile number, requests an OTP through LoginViewModel and
 * opens OtpActivity with the returned auth id. When the screen starts, it fetches a Firebase push
 * token in the background and stores it in token, which the direct login request sends. Observers
 * on the view model's LiveData are registered the first time a request is made, and observersSet
 * stops them from being added twice. A successful login opens the student, parent or tutor
 * dashboard based on the returned type, and otherwise opens the selection screen; network errors
 * show a retry dialog that repeats the failed call.
 */
package com.dradalor.ui.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.login.ViewModel.LoginViewModel
import com.dradalor.ui.otp.OtpActivity
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.selection.SelectionActivity
import com.dradalor.ui.sign_up.SignUpActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.asString
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.start2
import com.google.firebase.messaging.FirebaseMessaging
import com.cynenix.ui.base.BaseActivity
import org.koin.android.viewmodel.ext.android.viewModel

class LoginActivity : BaseActivity() {

  /**
   * Stays empty until the Firebase task succeeds, so a login sent before then carries an empty
   * vPushToken.
   */
  var token: String = ""

  private val loginViewModel: LoginViewModel by viewModel()

  /**
   * Passed unchanged to OtpActivity when an OTP request succeeds.
   */
  var type = ""

  /**
   * Set once so that later calls to setUpObserver do not attach duplicate observers, which would
   * run every branch more than once.
   */
  private var observersSet = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_login)
    setUi()
  }

  fun setUi() {
    //Generate Push Token
    FirebaseMessaging.getInstance().token
      .addOnCompleteListener { task ->
        if (!task.isSuccessful) {
          Log.i("SEO", "Token Failed==>", task.exception)
          // On failure the token keeps its previous value, which is empty at first.
          return@addOnCompleteListener
        }
        token = task.result.toString()
        Log.i("Push", token)
      }

    // Created before any request can be made, because both observers show and dismiss this dialog.
    progressDialog = MyCustomProgressDialog(this)
    findViewById<LinearLayout>(R.id.ll_no_acc).setSafeOnClickListener {
      startActivity(Intent(this, SignUpActivity::class.java))
      // Finishing removes the login screen from the back stack.
      finish()
    }
    findViewById<AppCompatButton>(R.id.btn_sign_in).setSafeOnClickListener {
      callSendOtpApi()
    }
  }


  /**
   * Checks only the length of the trimmed-to-string input: empty shows the mobile-number error;
   * "98765" (length 5) shows the invalid-number toast and refocuses the field; any 10-character
   * value passes.
   */
  private fun validate(): Boolean {
    val value: Boolean
    if (findViewById<AppCompatEditText>(R.id.edt_phone_no).asString().isEmpty()) {
      value = false
      showToasty(this, getString(R.string.error_mobile_no), "2")
    } else if (findViewById<AppCompatEditText>(R.id.edt_phone_no).asString().length != 10) {
      value = false
      showToasty(this, getStr(this, R.string.please_enter_valid_mobile_number) ?: "", "2")
      findViewById<AppCompatEditText>(R.id.edt_phone_no).requestFocus()
    } else {
      value = true
    }


    return value
  }

  fun setUpObserver() {
    if (observersSet) return
    observersSet = true
    loginViewModel.loginResponse.observe(this) {
      when (it.status) {
        Status.LOADING -> {
          hideKeyboard(this)

          // Any exception from showing the dialog is swallowed, so the request continues without a
          // visible loader.
          try {
            progressDialog.show()
          } catch (e: Exception) {
          }
        }
        Status.SUCCESS -> {
          progressDialog.dismiss()
          Log.i("PushDradaLor", token)


          showToasty(this, it.data?.message.toString(), "1")

          // The equals extension on a nullable String returns false for null, so a missing type
          // falls through to the selection screen.
          if (it.data?.data?.type.equals("student")) {

            start2(
              this,
              StDashboardActivity.getStartIntent(this, "true"),
              true
            )

          } else if (it.data?.data?.type.equals("parent")) {

            start2(
              this,
              ParentsDashboardActivity.getStartIntent(this, "true"),
              true
            )

          } else if (it.data?.data?.type.equals("tutor")) {

            start2(
              this,
              TutorDashboardActivity.getStartIntent(this, "true"),
              true
            )

          } else {
            startActivity(Intent(this, SelectionActivity::class.java))
            finish()
          }


        }
        Status.ERROR -> {
          progressDialog.dismiss()
          // Throws if the error resource carries no message.
          showToasty(this, it.message!!, "2")
        }
        Status.NETWORK_ERROR -> {
          progressDialog.dismiss()
          // A null message returns early, so only the progress dialog is dismissed and no retry is
          // offered.
          val message = it.message ?: return@observe
          showDialogN(this, R.layout.dialog_common) {
            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
              message
            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
              getStr(this@LoginActivity, R.string.retry)
            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
              // Retry closes the dialog first, then repeats the login request, which validates the
              // field again.
              dismissLoader()
              callLoginApi()
            }
          }
        }
        else -> {}
      }
    }

    loginViewModel.sendOtpResponse.observe(this) {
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

          // toString turns a missing auth id into the text "null" rather than failing.
          val authId = it.data?.data?.authId.toString()
          start2(
            this,
            OtpActivity.getStartIntent(
              this, "true", authId,
              type, "",
              findViewById<AppCompatEditText>(R.id.edt_phone_no).asString(), ""
            ),

            true
          )
        }
        Status.ERROR -> {
          progressDialog.dismiss()
          showToasty(this, it.message!!, "2")
        }
        Status.NETWORK_ERROR -> {
          progressDialog.dismiss()
          val message = it.message ?: return@observe
          showDialogN(this, R.layout.dialog_common) {
            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
              message
            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
              getStr(this@LoginActivity, R.string.retry)
            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
              dismissLoader()
              callSendOtpApi()
            }
          }
        }
        else -> {}
      }
    }
  }

  /**
   * In this class it is called only from the login retry button; the sign-in button sends an OTP
   * instead.
   */
  private fun callLoginApi() {

    if (!validate()) return
    val hashMap = mapOf<String, String>(
      "mobile" to findViewById<AppCompatEditText>(R.id.edt_phone_no).asString(),
      "eDeviceType" to "android",
      "vPushToken" to token
    )


    loginViewModel.login(hashMap)
    setUpObserver()
  }

  private fun callSendOtpApi() {
    if (!validate()) return
    val hashMap = mapOf<String, String>(
      "country_code" to "+91",
      "mobile" to findViewById<AppCompatEditText>(R.id.edt_phone_no).asString(),
      "type" to "0"
    )
    loginViewModel.sendOtp(hashMap)
    // Observers attach after the request starts, and LiveData still delivers the latest value to a
    // new active observer.
    setUpObserver()
  }

}
