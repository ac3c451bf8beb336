/*
 * Shows the user's referral code and coin amounts loaded through ReferCodeViewModel, and lets the
 * user share the code as plain text. onCreate inflates the layout and calls setUi, which wires the
 * buttons and then calls getReferCode. getReferCode starts the load and attaches an observer to
 * referCodeResponse. That observer drives the progress dialog, fills the views through setData on
 * success, shows a toast on error and offers a retry dialog on network errors.
 */
package com.dradalor.ui.parents.referal_code

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.dradalor.R
import com.dradalor.data.models.ReferralCodeResponse
import com.dradalor.enums.Status
import com.dradalor.ui.student.st_referral_code.ViewModel.ReferCodeViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.asString
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.getStr
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_st_refer.*

import org.koin.android.viewmodel.ext.android.viewModel

class ReferralCodeActivity : BaseActivity() {
    private val referCodeViewModel: ReferCodeViewModel by viewModel()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_st_refer)
        setUi()
    }

    @SuppressLint("SetTextI18n")
    fun setUi() {
        // The dialog is created before getReferCode runs, so the LOADING branch has a dialog to
        // show.
        progressDialog = this@ReferralCodeActivity.let { MyCustomProgressDialog(it) }

        img_back_refer.setSafeOnClickListener {
            onBackPressed()
        }

        tv_copy.setSafeOnClickListener {
            // Shares whatever text tv_refer_code holds at the moment of the click.
            shareCode(tv_refer_code.asString())
        }
        getReferCode()
    }

    /**
     * Sets the slide transition and closes the screen with finish rather than calling super.
     */
    override fun onBackPressed() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    fun shareCode(referCode: String) {
        var shareMsg: String

        // shareMsg is assigned inside apply, so the subject and the body carry the same text.
        val sendIntent: Intent = Intent(Intent.ACTION_SEND).apply {
            shareMsg =
                "Hi , I like to refer you the best learning app -  Tutor Hub  .. " + "Join with my reference code (" + referCode + ") get credits" + "  . Visit www.tutorhub.example"
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, shareMsg)
            putExtra(Intent.EXTRA_TEXT, shareMsg)
        }
        startActivity(Intent.createChooser(sendIntent, "Share via"))
    }

    @SuppressLint("SetTextI18n")
    fun setUpObserver() {
        referCodeViewModel.referCodeResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    // Any exception from showing the dialog is swallowed so that the load still
                    // goes ahead.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // The nested data must be non-null here; otherwise the !! throws.
                    setData(it.data?.data!!)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(this, it.message!!, "2")
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message
                    // The retry dialog appears only when the error carries a message.
                    if (message != null) {
                        // Retry dialog: dismisses the loader and requests the code again
                        showDialogN(this, R.layout.dialog_common) {
                            val messageProfile = findViewById<AppCompatTextView>(R.id.messageLTV)
                            messageProfile?.text = message

                            val btnSubmit = findViewById<AppCompatButton>(R.id.submitLBTN)
                            btnSubmit?.text = getStr(this@ReferralCodeActivity, R.string.retry)

                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                // Retry closes the loader and starts a new request through
                                // getReferCode.
                                dismissLoader()
                                getReferCode()
                            }
                        }
                    }
                }

                else -> {
                }
            }

        }
    }

    fun setData(data: ReferralCodeResponse.Data?) {
        // With null data, toString yields the text "null". For coins = 50, the next line shows the
        // Rs string, a space, then 50.
        tv_refer_code.text = data?.referralCode.toString()
        tv_coins.text = StringBuilder().append(getString(R.string.Rs)).append(' ').append(data?.coins).toString()
        tv_student_coin.text = data?.student.toString()
        tv_tutor_coin.text = data?.tutor.toString()
        tv_parents_coin.text = data?.parents.toString()
        // The container is revealed only after every field has been filled.
        cs_refer_code.visible()
    }

    fun getReferCode() {
        // The request starts first; a LiveData observer added afterwards still gets the latest
        // value once it is active.
        referCodeViewModel.getReferCode()
        setUpObserver()
    }
}
