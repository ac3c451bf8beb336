/*
 * Runs the confirm step after a phone number has been entered. The screen reads its inputs from
 * intent extras and fetches a Firebase push token in the background. When the confirm button is
 * pressed, it sends either a login or a sign-up request through OtpViewModel, depending on whether
 * the is_show extra equals "true". Each request is followed by setUpObserver, which attaches
 * observers to the view model's login, OTP-verification and sign-up LiveData. Those observers
 * drive the progress dialog, toasts and retry dialogs, and on success move to a dashboard chosen
 * by the returned user type or to SelectionActivity.
 */
package com.dradalor.ui.otp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.otp.ViewModel.OtpViewModel
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.selection.SelectionActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.start2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.cynenix.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_otp.*
import kotlinx.android.synthetic.main.dialog_common.*
import org.koin.android.viewmodel.ext.android.viewModel

class OtpActivity : BaseActivity() {

    companion object {
        const val IS_SHOW = "is_show"
        const val AUTH_ID = "auth_id"
        const val TYPE = "type"
        const val NAME = "name"
        const val MOBILE = "mobile"
        const val REFER_CODE = "refer_code"

        /**
         * Packs all six values as string extras under the companion keys; setUi reads them back
         * with the same keys, so a key renamed here must also change there.
         */
        fun getStartIntent(
            context: Context, isShow: String,
            authId: String,
            type: String,
            name: String,
            mobile: String,
            referCode: String,
        ): Intent {
            val intent = Intent(context, OtpActivity::class.java)
            intent.putExtra(IS_SHOW, isShow)
            intent.putExtra(AUTH_ID, authId)
            intent.putExtra(TYPE, type)
            intent.putExtra(NAME, name)
            intent.putExtra(MOBILE, mobile)
            intent.putExtra(REFER_CODE, referCode)
            return intent
        }
    }
    /**
     * Resolved lazily through Koin's viewModel delegate on first use.
     */
    private val otpViewModel: OtpViewModel by viewModel()
    /**
     * Compared as text, so only the exact string "true" selects the login path; anything else,
     * including a missing extra, selects sign-up.
     */
    var isShow:String=""
    var authId:String=""
    var type:String=""
    var name:String=""
    var mobile:String=""
    var referCode:String=""
    /**
     * Stays empty until the FCM callback in setUi succeeds, so a login sent before then carries an
     * empty vPushToken.
     */
    var token:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        setUi()
    }
    fun setUi(){
        // Created before any request so the LOADING branches have a dialog to show.
        progressDialog=MyCustomProgressDialog(this)
        // The token lookup is asynchronous and may finish after the user taps confirm; on failure
        // it only logs, and token keeps its previous value.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.i("SEO", "Token Failed==>", task.exception)
                return@OnCompleteListener
            }
            // Get new FCM registration token
            token = task.result!!.toString()
            Log.i("Push", "Token received")
        })
        val getBundle= intent.extras
        // If the intent has no extras at all, every field keeps its empty default.
        getBundle?.let {
            // getString returns null for a missing key, and toString on that null yields the text
            // "null". For example, a missing is_show makes isShow "null", which routes the button
            // to sign-up.
            isShow=getBundle.getString(IS_SHOW).toString()
            authId=getBundle.getString(AUTH_ID).toString()
            type=getBundle.getString(TYPE).toString()
            name=getBundle.getString(NAME).toString()
            mobile=getBundle.getString(MOBILE).toString()
            referCode=getBundle.getString(REFER_CODE).toString()
        }
        btn_confirm.setSafeOnClickListener {
            if (isShow=="true"){
                callLoginApi()
            }
            else{
                callSignUpApi()
            }
        }

    }
    /**
     * Sends the mobile number, a fixed device type and whatever push token is held at that moment;
     * the result arrives through loginResponse.
     */
    private fun callLoginApi(){
        val map= mutableMapOf(
            "mobile" to mobile,
            "eDeviceType" to "android",
            "vPushToken" to token
        )
        otpViewModel.login(map)
        // setUpObserver registers observers on all three LiveData streams, not only the login one.
        setUpObserver()
    }
    fun setUpObserver(){
        otpViewModel.loginResponse.observe(this){ it ->
            when(it.status){
                Status.LOADING ->{
                    hideKeyboard()
                    // Any exception from showing the dialog is caught and ignored, so the request
                    // still proceeds without a spinner.
                    try{
                        progressDialog.show()
                    }
                    catch (e:Exception){}
                }
                Status.SUCCESS ->{
                    progressDialog.dismiss()
                    showToasty(it.data?.message.toString(), "1")
                    // type is read through two nullable levels, and a null at any level compares
                    // unequal to every literal and falls through to SelectionActivity. For
                    // example, type "parent" fails the first test and opens
                    // ParentsDashboardActivity.
                    if(it.data?.data?.type.equals("student")){
                        start2(StDashboardActivity.getStartIntent(this, "true"), true)
                    }
                    else if(it.data?.data?.type.equals("parent")){
                        start2(
                            ParentsDashboardActivity.getStartIntent(this, "true"),
                            true
                        )
                    }
                    else if(it.data?.data?.type.equals("tutor")){
                        start2(
                            TutorDashboardActivity.getStartIntent(this, "true"),
                            true
                        )
                    }
                    else{
                        // Any other type, such as an unrecognised string, goes to role selection
                        // and finishes this screen explicitly.
                        startActivity(Intent(this,SelectionActivity::class.java))
                        finish()
                    }
                }
                Status.ERROR ->{
                    progressDialog.dismiss()
                    // message is force-unwrapped, so an ERROR state without a message throws here.
                    showToasty(it.message!!, "2")
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // Without a message no dialog appears, and the loader is only dismissed.
                    it.message?.let {
                        showDialogN(R.layout.dialog_common) {
                            messageLTV?.text = it
                            submitLBTN?.text = getStr(R.string.retry)
                            submitLBTN?.setSafeOnClickListener {
                                dismissLoader()
                                // Retry repeats the whole login request with the current field
                                // values, including a token that may have arrived since the first
                                // attempt.
                                callLoginApi()
                            }
                        }
                    }
                }
                else -> {}
            }
        }
        otpViewModel.verifyOtpResponse.observe(this){ it ->
            when(it.status){
                Status.LOADING ->{
                    hideKeyboard()
                    try{
                        progressDialog.show()
                    }
                    catch (e:Exception){}
                }
                Status.SUCCESS ->{
                    progressDialog.dismiss()
                    // After verification, the same isShow test as the confirm button decides
                    // whether to log in or sign up.
                    if (isShow=="true"){
                        callLoginApi()
                    }
                    else{
                        callSignUpApi()
                    }
                }
                Status.ERROR ->{
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let {
                        showDialogN(R.layout.dialog_common) {
                            messageLTV?.text = it
                            submitLBTN?.text = getStr(R.string.retry)
                            submitLBTN?.setSafeOnClickListener {
                                dismissLoader()
                                // This retry always calls callLoginApi, whatever isShow holds.
                                callLoginApi()
                            }
                        }
                    }
                }
                else -> {}
            }
        }
        otpViewModel.signUpResponse.observe(this){ it ->
            when(it.status){
                Status.LOADING ->{
                    hideKeyboard()
                    try{
                        progressDialog.show()
                    }
                    catch (e:Exception){}
                }
                Status.SUCCESS ->{
                    progressDialog.dismiss()
                    showToasty(it.data?.message.toString(), "1")
                    // Sign-up success always goes to SelectionActivity, whatever the response
                    // contains, and finishes this screen.
                    startActivity(Intent(this,SelectionActivity::class.java))
                    finish()
                }
                Status.ERROR ->{
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let {
                        showDialogN(R.layout.dialog_common) {
                            messageLTV?.text = it
                            submitLBTN?.text = getStr(R.string.retry)
                            submitLBTN?.setSafeOnClickListener {
                                dismissLoader()
                                // Retry resends the sign-up request built from the current name,
                                // mobile and referCode fields.
                                callSignUpApi()
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }
    /**
     * Sends the name, the mobile number and the referral code under the key referral_code;
     * referCode may be empty, or "null" if the extra was missing.
     */
    private fun callSignUpApi(){
        val map= mutableMapOf(
            "name" to name,
            "mobile" to mobile,
            "referral_code" to referCode
        )
        otpViewModel.signup(map)
        setUpObserver()
    }
}
