/*
 * Shows the student's referral code, coin totals and coin history, and lets the code be shared as
 * plain text. On creation, setUi wires the back and share buttons and builds the progress dialog.
 * It then asks ReferCodeViewModel for the referral code and the coin history, and each fetch also
 * attaches observers to the view model's two LiveData streams. The observers turn each Resource
 * status into UI: a progress dialog while loading, setData or setCoinHistoryRv on success, a toast
 * on error and a retry dialog on network failure. On an unauthorized reply they clear stored data,
 * log out and open LoginActivity.
 */
package com.dradalor.ui.student.st_referral_code

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.dradalor.R
import com.dradalor.data.models.CoinHistoryResponse
import com.dradalor.data.models.ReferralCodeResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.st_referral_code.ViewModel.ReferCodeViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.asString
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_st_refer.*
import org.koin.android.viewmodel.ext.android.viewModel

class StReferActivity : BaseActivity() {
    /**
     * Supplied by Koin's viewModel delegate, so one instance holds both LiveData streams that
     * setUpObserver watches.
     */
    private val referCodeViewModel: ReferCodeViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_st_refer)
        setUi()

    }

    fun setUi() {
        // Must be built before getReferCode and getCoinHistory run, because their LOADING branches
        // call progressDialog.show().
        progressDialog = MyCustomProgressDialog(this)
        img_back_refer.setSafeOnClickListener {
            overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
            finish()
        }
        tv_copy.setSafeOnClickListener {
            // Shares whatever text the code view holds at the moment of the tap; until setData
            // fills it, that is the text the layout gave it.
            shareCode(tv_refer_code.asString())
        }
        // Both requests start here, and each one also attaches the observers, so results of either
        // call update the screen.
        getReferCode()
        getCoinHistory()
    }

    override fun onBackPressed() {
        // System back takes the same exit as the back icon, with the same slide animation pair.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    fun shareCode(referCode: String) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            // The code is placed in parentheses inside a fixed message, which is sent as both
            // subject and body.
            val shareMessage = "Hi , I like to refer you the best learning app -  Learnly  .. Join with my reference code ($referCode) get credits  . Visit www.learnly.example"
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, shareMessage)
            putExtra(Intent.EXTRA_TEXT, shareMessage)
        }
        // Wrapping the intent in a chooser lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(sendIntent, "Share via"))
    }

    /**
     * Maps each Resource from the two view-model streams onto the UI; the two blocks differ only
     * in which render method runs on success and which request the retry button repeats.
     */
    fun setUpObserver() {

        referCodeViewModel.referCodeResponse.observe(this) { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    try {
                        // Any exception from show() is swallowed, so a dialog that cannot be shown
                        // does not stop the observer.
                        progressDialog.show()
                    } catch (e: java.lang.Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val response = resource.data
                    val data = response?.data
                    setData(data!!)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    val message = resource.message!!
                    showToasty(
                        message,
                        "2",
                    )
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored preferences are cleared first, and finish() then removes this screen
                    // so back from the login screen does not return here.
                    Prefs.clearAllData(this)
                    val message = resource.message!!
                    showToasty(
                        message,
                        "2",
                    )
                    // logout runs on the view model after the local preferences are already
                    // cleared.
                    referCodeViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // A network error with no message does nothing beyond dismissing the progress
                    // dialog.
                    resource.message?.let {
                        // Reuses the common dialog layout: its message view gets the error text
                        // and its submit button is relabelled as a retry button.
                        showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)
                                ?.text = it
                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.text = getStr(R.string.retry)
                            val btn = findViewById<AppCompatButton>(R.id.submitLBTN)
                            btn?.setSafeOnClickListener {
                                // Retry closes the loader and re-requests only the referral code.
                                dismissLoader()
                                getReferCode()
                            }
                        }
                    }

                }
                else -> {}
            }
        }
        referCodeViewModel.coinHistoryResponse.observe(this) { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (e: java.lang.Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val response = resource.data
                    val data = response?.data
                    setCoinHistoryRv(data!!)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    val message = resource.message!!
                    showToasty(
                        message,
                        "2",
                    )
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    val message = resource.message!!
                    showToasty(
                        message,
                        "2",
                    )
                    referCodeViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    resource.message?.let {
                        showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)
                                ?.text = it
                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.text = getStr(R.string.retry)
                            val btn = findViewById<AppCompatButton>(R.id.submitLBTN)
                            btn?.setSafeOnClickListener {
                                dismissLoader()
                                // This retry repeats only the coin-history request.
                                getCoinHistory()
                            }
                        }
                    }

                }
                else -> {}
            }
        }
    }

    fun setData(data: ReferralCodeResponse.Data?) {
        // With null data every view shows the text "null", because Kotlin's toString on a null
        // receiver returns that string.
        tv_refer_code.text = data?.referralCode.toString()
        tv_coins.text = data?.coins.toString()

        tv_student_coin.text = data?.student.toString()
        tv_tutor_coin.text = data?.tutor.toString()
        tv_parents_coin.text = data?.parents.toString()
        // The code section stays hidden until a response has filled it.
        cs_refer_code.visible()
    }

    fun setCoinHistoryRv(data: List<CoinHistoryResponse.Data>) {

        // An empty list leaves the RecyclerView's adapter unchanged, so an earlier list, or none,
        // stays on screen.
        if (data.size > 0) {
            rv_coin_history.adapter = StReferAdapter(this, data)
        }
    }

    fun getReferCode() {
        // The request is made first and the observers are attached afterwards; LiveData hands its
        // latest value to a newly added observer, so a result is not missed.
        referCodeViewModel.getReferCode()
        setUpObserver()
    }

    fun getCoinHistory() {
        // Follows the same order as getReferCode: request first, then observers.
        referCodeViewModel.getCoinHistory()
        setUpObserver()
    }
}
