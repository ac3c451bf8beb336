/*
 * Runs the paid advertisement checkout for a tutor. The ad's title, link, description, note and
 * media path come from the launching intent; the screen loads the plan list and lets the user pick
 * a plan from a dialog. Submitting creates an order on the server, opens Razorpay checkout for
 * that order's amount, verifies the returned payment id with the server and, once verified,
 * uploads the ad as a multipart request before moving to the dashboard. Each step is a view-model
 * call whose LiveData result is handled by an observer registered in setUpObserver, so the values
 * shared between steps (amount, plan id, order id, payment id) live in this activity's fields.
 */
package com.dradalor.ui.tutor.buy_plan

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.AdvPlanResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.tutor.advertisement.AdvPlanAdapter
import com.dradalor.ui.tutor.buy_plan.ViewModel.AdvPlanViewModel
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.createPartFromString
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.logout
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.ShowToast
import com.dradalor.utils.start2
import com.cynenix.ui.base.BaseActivity
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener

import java.io.File

import kotlinx.android.synthetic.main.activity_plan.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.json.JSONObject
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Acts as the adapter's plan-click callback and as Razorpay's payment result listener, so plan
 * choices and checkout outcomes both come back here as method calls.
 */
class PlanActivity : BaseActivity(), AdvPlanAdapter.OnPlanClick, PaymentResultListener {

    companion object {
        const val TITLE = "title"
        const val LINK = "link"
        const val DESCRIPTION = "description"
        const val NOTE = "note"
        const val FILEPATH = "file_Path"

        /**
         * Builds the launch intent. The keys are the same constants postAd later uses as multipart
         * field names, so each extra reaches the server under its own key.
         */
        fun getStartIntent(
            context: Context,
            title: String,
            link: String,
            description: String,
            note: String,
            filePath: String
        ): Intent {
            return Intent(context, PlanActivity::class.java)
                .putExtra(TITLE, title)
                .putExtra(LINK, link)
                .putExtra(DESCRIPTION, description)
                .putExtra(NOTE, note)
                .putExtra(FILEPATH, filePath)
        }
    }

    /**
     * Injected lazily through Koin; holds the result streams for plans, order creation, payment
     * verification and ad posting.
     */
    private val advPlanViewModel: AdvPlanViewModel by viewModel()
    lateinit var advPlanAdapter: AdvPlanAdapter
    /**
     * Set from the chosen plan in onPlanClick and sent as text by createOrder and verifyPayment;
     * stays empty until a plan is picked.
     */
    var advAmount = ""
    /**
     * Plan id of the chosen plan, sent to the server only with the verification request.
     */
    var advPlanId = ""
    /**
     * Holds the Razorpay payment id after a successful checkout and is reset to empty on failure.
     * After verification, postAd runs only while this is non-empty.
     */
    var paymentId: String = ""
    /**
     * Order id taken from the create-order response and sent back with the verification request.
     */
    var orderId: String = ""
    /**
     * Assigned only in ShowDialog after the plan list loads successfully. Reading it earlier
     * throws UninitializedPropertyAccessException, so the days field's click checks it first.
     */
    lateinit var dialog: Dialog
    /**
     * Guards setUpObserver so its four observers are attached once, even though every request
     * method calls it again.
     */
    private var observersSet = false

    /**
     * Ad content read from the intent extras in setUi; media is a local file path that postAd
     * uploads.
     */
    var advTitle = ""
    var link = ""
    var desc = ""
    var note = ""
    var media = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setUi()
    }

    /**
     * Back opens the dashboard as a new activity and closes this screen, rather than returning to
     * whatever launched it; the back arrow routes here too.
     */
    override fun onBackPressed() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        startActivity(Intent(this, TutorDashboardActivity::class.java))
        finish()
    }

    override fun onResume() {
        super.onResume()
        advPlanViewModel.getUserFromPref()
        // getUserFromPref runs on every resume, so old observers are removed first. Without this,
        // each resume would stack another observer and load the image once per observer.
        advPlanViewModel.user.removeObservers(this)
        advPlanViewModel.user.observe(this) {
            Glide.with(this)
                .load(it.profileImage)
                .into(img_profile_plan)
        }
    }

    /**
     * Colours the status bar, reads the extras, starts the plan request and wires the buttons, in
     * that order.
     */
    private fun setUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = resources.getColor(R.color.app_color)
        }

        // Preloads Razorpay checkout resources ahead of the later checkout.open call.
        Checkout.preload(this)
        // Created before getAdvPlan so the LOADING branch of any observer has a dialog to show.
        progressDialog = MyCustomProgressDialog(this)
        val bundle = intent.extras
        if (bundle != null) {
            // A missing extra comes back as null, and toString turns it into the text "null"
            // rather than an empty string. With no extras at all, the fields keep their empty
            // defaults.
            advTitle = bundle.getString(TITLE).toString()
            link = bundle.getString(LINK).toString()
            desc = bundle.getString(DESCRIPTION).toString()
            note = bundle.getString(NOTE).toString()
            media = bundle.getString(FILEPATH).toString()
        }

        getAdvPlan()

        // The plan dialog exists only after the plan list has loaded, so taps before then do
        // nothing.
        edt_adv_days.setSafeOnClickListener {
            if (::dialog.isInitialized) dialog.show()
        }
        img_profile_plan.setSafeOnClickListener {
            startActivity(Intent(this, TutorProfileActivity::class.java))
        }
        img_back_plan.setSafeOnClickListener {
            onBackPressed()
        }
        // Starts the payment chain with whatever amount the last plan click set, or an empty
        // amount if no plan was chosen.
        btn_submit.setSafeOnClickListener {
            createOrder()
        }
        btn_cancel.setSafeOnClickListener {
            finish()
        }
    }

    /**
     * Requests the plan list and makes sure its observer exists; the network-error retry calls
     * this again.
     */
    fun getAdvPlan() {
        advPlanViewModel.getAdvPlan()
        setUpObserver()
    }

    /**
     * The chain createOrder, checkout, verifyPayment, postAd is driven from these observers'
     * SUCCESS branches. Each step's next call is made only when the previous step reports SUCCESS.
     */
    fun setUpObserver() {
        if (observersSet) return
        observersSet = true
        advPlanViewModel.advPlanResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    // Dialog.show can throw if the activity's window is no longer valid, so
                    // failures are swallowed and the request carries on.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Builds the plan dialog but does not show it; it appears when the days field
                    // is tapped.
                    ShowDialog(data = it.data?.data!!)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                }
                // A rejected session clears stored preferences, logs out through the view model
                // and replaces this screen with login. All four observers repeat this branch.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this@PlanActivity)
                    showToasty(it.message!!, "2")
                    advPlanViewModel.logout()
                    startActivity(Intent(this@PlanActivity, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message
                    // When the message is null, no dialog appears and only the loader is
                    // dismissed. The retry button calls dismissLoader and then repeats this same
                    // request.
                    when {
                        message != null -> {
                            showDialogN(
                                this,
                                R.layout.dialog_common
                            ) {
                                findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                    message
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                    getStr(R.string.retry)
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                    dismissLoader()
                                    getAdvPlan()
                                }
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
        // The order result. Its SUCCESS branch is the only place that opens checkout.
        advPlanViewModel.createOrderResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Stores the order id for verification. An absent id is stored as the text
                    // "null" because toString is applied to the nullable value.
                    orderId = it.data?.data?.id.toString()
                    // The checkout amount comes from the server's order response, not from
                    // advAmount, so the charge follows what the server returned.
                    applyForRazorPayPayment(it.data?.data?.amount.toString())
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this@PlanActivity)
                    showToasty(it.message!!, "2")
                    advPlanViewModel.logout()
                    startActivity(Intent(this@PlanActivity, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message
                    when {
                        message != null -> {
                            showDialogN(
                                this,
                                R.layout.dialog_common
                            ) {
                                findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                    message
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                    getStr(R.string.retry)
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                    dismissLoader()
                                    createOrder()
                                }
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
        // The verification result. It decides whether the ad upload starts.
        advPlanViewModel.verifyPaymentResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    showToasty(it.data?.message!!, "1")
                    // Only a payment recorded by onPaymentSuccess leads to posting. A verification
                    // success while paymentId is empty shows the toast and stops there.
                    if (paymentId != "") postAd()
                    Log.d("paymentStatus", it.data.toString())
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this@PlanActivity)
                    showToasty(it.message!!, "2")
                    advPlanViewModel.logout()
                    startActivity(Intent(this@PlanActivity, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message
                    when {
                        message != null -> {
                            showDialogN(
                                this,
                                R.layout.dialog_common
                            ) {
                                findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                    message
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                    getStr(R.string.retry)
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                    dismissLoader()
                                    verifyPayment()
                                }
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
        // The ad upload result; its success ends the flow.
        advPlanViewModel.postAdResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Success hands off to the dashboard with the argument "true", completing the
                    // payment and posting chain.
                    start2(TutorDashboardActivity.getStartIntent(this, "true"), true)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")

                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this@PlanActivity)
                    showToasty(it.message!!, "2")
                    advPlanViewModel.logout()
                    startActivity(Intent(this@PlanActivity, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message
                    when {
                        message != null -> {
                            showDialogN(
                                this,
                                R.layout.dialog_common
                            ) {
                                findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                    message
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                    getStr(R.string.retry)
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                    dismissLoader()
                                    postAd()
                                }
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Rebuilds the dialog each time the plan list loads: full width, wrapped height, centred, on a
     * transparent window background. The adapter gets this activity as its click listener, so row
     * taps reach onPlanClick.
     */
    fun ShowDialog(data: List<AdvPlanResponse.Data>) {
        dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_std)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        val imgClose = dialog.findViewById<ImageView>(R.id.imgClose)
        val rvStd = dialog.findViewById<RecyclerView>(R.id.rvStd)
        advPlanAdapter = AdvPlanAdapter(this, data, this)
        rvStd.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvStd.adapter = advPlanAdapter
        imgClose.setSafeOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Copies the chosen plan into the fields later requests read and shows days and amount in the
     * form. For example, picking a 30-day plan at 500 sets advAmount to "500", fills both fields
     * and closes the dialog. listPosition is not used.
     */
    override fun onPlanClick(listPosition: Int, days: String, amount: String, advPlanId: String) {
        advAmount = amount
        this.advPlanId = advPlanId
        edt_adv_days.setText(days)
        edt_price.setText(amount)
        dialog.dismiss()
    }

    /**
     * Opens Razorpay checkout in INR with empty email and contact prefill. The result arrives
     * later through onPaymentSuccess or onPaymentError. An exception while building options or
     * opening checkout is shown as a toast, and no payment starts.
     */
    private fun applyForRazorPayPayment(amount: String) {
        val checkout = Checkout()
        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID")
        checkout.setFullScreenDisable(false)
        checkout.setImage(R.mipmap.ic_launcher)
        try {
            val options = JSONObject()
            options.put("name", "DradaLor")
            options.put("description", "Advertisement")
            options.put("currency", "INR")
            options.put("amount", amount)

            val prefill = JSONObject()
            prefill.put("email", "")
            prefill.put("contact", "")

            options.put("prefill", prefill)
            checkout.open(this, options)
        } catch (e: Exception) {
            ShowToast("Error in payment: " + e.message, this, true)
            e.printStackTrace()
        }
    }

    /**
     * Clearing paymentId keeps a later verification success from posting the ad; no server call is
     * made on failure.
     */
    override fun onPaymentError(errorCode: Int, response: String?) {
        try {
            ShowToast("Payment failed $errorCode \n $response", this, true)
            paymentId = ""
        } catch (e: Exception) {
        }
    }

    /**
     * Stores the id and starts verification at once; the ad is posted only after the server
     * confirms.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        try {
            ShowToast("Payment Successful !$razorpayPaymentId", this, false)
            paymentId = razorpayPaymentId.toString()
            verifyPayment()
        } catch (e: Exception) {
        }
    }

    /**
     * Sends the payment id, plan amount, order id and plan id with type "ads". The network-error
     * retry calls this again and resends the same stored values.
     */
    fun verifyPayment() {
        val map = mapOf<String?, String?>(
            "payment_id" to paymentId,
            "amount" to advAmount,
            "order_id" to orderId,
            "plan_id" to advPlanId,
            "type" to "ads"
        )
        advPlanViewModel.verifyPayment(map)
        setUpObserver()
    }

    /**
     * Only the amount and type go to the server here; the plan id is sent later with verification.
     */
    fun createOrder() {
        val map = mapOf<String?, String?>(
            "amount" to advAmount,
            "type" to "ads"
        )
        advPlanViewModel.createOrder(map)
        setUpObserver()
    }

    /**
     * Wraps the file at filePath as a form part named paramName, using the file's own name and a
     * wildcard media type. The body reads the file only when the request is written, so the file
     * must still exist at that point.
     */
    private fun prepareFilePart(filePath: String, paramName: String): MultipartBody.Part {
        val file = File(filePath)
        val requestBody = file.asRequestBody("*/*".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData(paramName, file.name, requestBody)
    }

    /**
     * Sends the four text fields under the same keys as the intent extras, plus the media file as
     * the "image" part.
     */
    fun postAd() {
        val map = mutableMapOf<String, RequestBody>()
        map[TITLE] = advTitle.createPartFromString()
        map[LINK] = link.createPartFromString()
        map[DESCRIPTION] = desc.createPartFromString()
        map[NOTE] = note.createPartFromString()

        val profileFilePart = prepareFilePart(
            media.toString(), "image"
        )
        advPlanViewModel.postAd(map, profileFilePart)
        setUpObserver()
    }
}
