/*
 * Sells coin packs through Razorpay and, depending on how the screen was opened, follows a paid
 * purchase with a syllabus purchase. setUi reads the launch extras, wires each pack tile and asks
 * SubscribeViewModel for the per-coin price, which setData multiplies into pack prices. A tile tap
 * stores amount and coin and calls createOrder; the order response opens Razorpay checkout, and
 * onPaymentSuccess calls verifyPayment. A verified payment either returns to the dashboard or
 * chains buySyllabus, then downloadStatus, which ends in onBackPressed. setUpObserver registers
 * every LiveData observer once, and each network-error dialog retries the step that failed.
 */
package com.dradalor.ui.student.subscription

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.CoinPriceResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.ui.student.subscription.ViewModel.SubscribeViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.ShowToast
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.start2
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseActivity
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import de.hdodenhof.circleimageview.CircleImageView
import org.json.JSONObject
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Implements PaymentResultListener so Razorpay reports each checkout outcome back through
 * onPaymentError or onPaymentSuccess on this activity.
 */
class SubscribePlanActivity : BaseActivity(),
    PaymentResultListener  {

    /**
     * Koin supplies the view model, whose five response LiveData streams drive every step of the
     * purchase chain through the observers in setUpObserver.
     */
    private val subscribeViewModel: SubscribeViewModel by viewModel()
    /**
     * Price of the chosen pack as text, sent both by createOrder and by verifyPayment; it stays
     * empty until a tile is tapped.
     */
    var amount:String = ""
    /**
     * Coin count of the chosen pack, set by the tile listener just before createOrder reads it.
     */
    var coin:String = ""
    /**
     * Pack prices stay 0 until setData runs, so a tile tapped before the price arrives sends an
     * amount of "0". The field suffix is not the coin count: coinPrice is the 100 pack, coinPrice1
     * 200, coinPrice2 300, coinPrice3 400, coinPrice4 500 and coinPrice20 the 20 pack.
     */
    var coinPrice:Int = 0
    var coinPrice1:Int = 0
    var coinPrice2:Int = 0
    var coinPrice20:Int = 0
    var coinPrice3:Int = 0
    var coinPrice4:Int = 0

    /**
     * paymentId comes from the Razorpay success callback and orderId from the order response;
     * verifyPayment sends both, so they must come from the same purchase.
     */
    var paymentId:String = ""
    var orderId:String = ""
    /**
     * Amount returned with the created order, kept as text; it becomes "null" when the response
     * has no amount.
     */
    var coinAmount:String = ""

    /**
     * These three are filled from the launch extras in setUi; an absent extra becomes the text
     * "null" through toString, and with no extras bundle at all they stay empty.
     */
    var syllabusId:String = ""
    var isShow:String = ""
    var buyCoin:String = ""
    /**
     * Lets setUpObserver attach each observer only once although every request helper calls it;
     * the field starts false in each new activity instance, so a recreated screen registers its
     * own observers.
     */
    private var observersSet = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe_plan)
        // Preloads the Razorpay checkout before any pack is tapped, so opening it later is
        // quicker.
        Checkout.preload(this)
        setUi()

    }

    override fun onResume() {
        super.onResume()
        subscribeViewModel.getUserFromPref()
        // onResume runs on every return to this screen, including after the checkout closes, so
        // the previous user observer is removed first to keep only one Glide load per update.
        subscribeViewModel.user.removeObservers(this)
        subscribeViewModel.user.observe(this) { data ->
            Glide.with(this).load(data.profileImage).into(findViewById<CircleImageView>(R.id.img_profile))
        }
    }

    /**
     * Must run before any request: it creates the progressDialog that every observer shows and
     * dismisses, reads the extras, and only then requests the price.
     */
    @SuppressLint("SetTextI18n")
    private fun setUi() {
        progressDialog = MyCustomProgressDialog(this)

        // Without extras the syllabusId, isShow and buyCoin fields keep their empty defaults.
        val bundle = intent.extras
        if (bundle != null) {
            syllabusId = bundle.getString(SYLLABUS_ID).toString()
            isShow = bundle.getString(IS_SHOW).toString()
            buyCoin = bundle.getString(COIN).toString()
        }

        findViewById<ImageView>(R.id.img_menu).setImageResource(R.drawable.ic_back1)
        findViewById<ImageView>(R.id.img_menu).setSafeOnClickListener {
            hideKeyboard()
            onBackPressed()
        }


        findViewById<CircleImageView>(R.id.img_profile).setSafeOnClickListener {
            startActivity(Intent(this, StProfileActivity::class.java))
        }

        findViewById<ImageView>(R.id.img_notification_toolbar).setSafeOnClickListener{
            startActivity(Intent(this, NotificationActivity::class.java))
        }

        // Each tile pairs a fixed coin count with its precomputed price; with a per-coin price of
        // 3, this tile sets coin "100" and amount "300".
        findViewById<ConstraintLayout>(R.id.cs_coin).setSafeOnClickListener {
            coin = "100"
            amount = coinPrice.toString()
            createOrder()
        }
        findViewById<ConstraintLayout>(R.id.cs_coin_20).setSafeOnClickListener {
            coin = "20"
            amount = coinPrice20.toString()
            createOrder()
        }

        findViewById<ConstraintLayout>(R.id.cs_coin1).setSafeOnClickListener {
            coin = "200"
            amount = coinPrice1.toString()
            createOrder()
        }

        findViewById<ConstraintLayout>(R.id.cs_coin2).setSafeOnClickListener {
            coin = "300"
            amount = coinPrice2.toString()
            createOrder()
        }

        // The 400 and 500 tiles read coinPrice3 and coinPrice4, matching the multipliers set in
        // setData.
        findViewById<ConstraintLayout>(R.id.cs_coin4).setSafeOnClickListener {
            coin = "400"
            amount = coinPrice3.toString()
            createOrder()
        }

        findViewById<ConstraintLayout>(R.id.cs_coin6).setSafeOnClickListener {
            coin = "500"
            amount = coinPrice4.toString()
            createOrder()
        }

        // The tiles are wired before the price arrives; the price request goes last and its
        // observer fills the prices.
        fetchCoinPrice()
    }

    /**
     * Reports the syllabus and the coin count from the launch extras; its success observer leaves
     * the screen through onBackPressed.
     */
    private fun downloadStatus() {
        val map = mapOf("syllabus_id" to syllabusId,
            "coin" to buyCoin)
        subscribeViewModel.downloadStatus(map)
        setUpObserver()
    }


    /**
     * Never calls super, so Back always starts the dashboard rather than just closing; "dashboard"
     * passes "true", any other value, including "" or "null", passes "exam".
     */
    override fun onBackPressed() {
        if(isShow.equals("dashboard"))
        {
            start2(StDashboardActivity.getStartIntent(this,"true"),true)
        }
        else{
            start2(StDashboardActivity.getStartIntent(this,"exam"),true)
        }
    }
    /**
     * Used once at startup and again by the price stream's retry button.
     */
    private fun fetchCoinPrice() {
        subscribeViewModel.getCoin()
        setUpObserver()
    }


    /**
     * Each request helper calls this after starting its request; the observers are registered
     * only on the first call. Every NETWORK_ERROR retry button repeats the request that failed.
     */
    fun setUpObserver() {
        // The early return keeps later calls from adding duplicate observers, which would
        // otherwise run each success step more than once per response.
        if (observersSet) return
        observersSet = true
        // Price stream; SUCCESS fills the pack prices via setData. In all five streams
        // UNAUTHORIZED logs out, opens LoginActivity and finishes this screen, and NETWORK_ERROR
        // shows a retry dialog only when a message is present.
        subscribeViewModel.coinPriceResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    // Any exception from showing the dialog is ignored, so a LOADING status still
                    // only hides the keyboard instead of stopping the observer.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    setData(it.data?.data!!)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                    subscribeViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                            showDialogN(R.layout.dialog_common) {
                                findViewById<AppCompatTextView>(R.id.messageLTV)
                                    ?.let { messageLTV -> messageLTV.text = message }
                                findViewById<AppCompatButton>(R.id.submitLBTN)
                                    ?.let { submitLBTN ->
                                        submitLBTN.text = this@SubscribePlanActivity.getStr(R.string.retry)
                                    }
                                findViewById<AppCompatButton>(R.id.submitLBTN)
                                    ?.setSafeOnClickListener {
                                        dismissLoader()
                                        fetchCoinPrice()
                                    }
                            }
                    }

                }
            }
        }

        // Order stream; its SUCCESS branch is the hand-off from the server order to Razorpay
        // checkout.
        subscribeViewModel.createOrderResponse.observe(this) {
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
                    // The checkout is opened with the server's amount, while verifyPayment later
                    // sends the local amount field chosen by the tile.
                    coinAmount = it.data?.data?.amount.toString()
                    orderId = it.data?.data?.id.toString()
                    // A missing amount reaches the checkout options as the text "null" because of
                    // toString on a nullable value.
                    applyForRazorPayPayment((it.data?.data?.amount).toString())
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                    subscribeViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                            showDialogN(R.layout.dialog_common) {
                                findViewById<AppCompatTextView>(R.id.messageLTV)
                                    ?.let { messageLTV -> messageLTV.text = message }
                                findViewById<AppCompatButton>(R.id.submitLBTN)
                                    ?.let { submitLBTN ->
                                        submitLBTN.text = this@SubscribePlanActivity.getStr(R.string.retry)
                                    }
                                findViewById<AppCompatButton>(R.id.submitLBTN)
                                    ?.setSafeOnClickListener {
                                        dismissLoader()
                                      createOrder()
                                    }
                            }
                    }

                }
            }
        }

        // Verification stream, reached after onPaymentSuccess; its success decides whether the
        // purchase chain continues.
        subscribeViewModel.verifyPaymentResponse.observe(this) {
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
                    Log.d("paymentStatus",it.data.toString())
                    // Same isShow test as onBackPressed: a screen opened from the dashboard ends
                    // here, otherwise the chain continues with buySyllabus for syllabusId.
                    if(isShow.equals("dashboard"))
                    {
                        start2(StDashboardActivity.getStartIntent(this,"true"),true)
                    }
                    else {
                        buySyllabus()
            }
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                    subscribeViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                            showDialogN(R.layout.dialog_common) {
                                findViewById<AppCompatTextView>(R.id.messageLTV)
                                    ?.let { messageLTV -> messageLTV.text = message }
                                findViewById<AppCompatButton>(R.id.submitLBTN)
                                    ?.let { submitLBTN ->
                                        submitLBTN.text = this@SubscribePlanActivity.getStr(R.string.retry)
                                    }
                                findViewById<AppCompatButton>(R.id.submitLBTN)
                                    ?.setSafeOnClickListener {
                                        dismissLoader()
                                       verifyPayment()
                                    }
                            }
                    }

                }
            }
        }

        // Last step of the syllabus chain; success leaves through onBackPressed, which starts the
        // dashboard with "exam" unless isShow is "dashboard".
        subscribeViewModel.downloadStatusResponse.observe(this) {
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
                    // Leaves through onBackPressed so this step picks the same dashboard argument
                    // that the Back button would.
                    onBackPressed()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                    subscribeViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                            showDialogN(R.layout.dialog_common) {
                                findViewById<AppCompatTextView>(R.id.messageLTV)
                                    ?.let { messageLTV -> messageLTV.text = message }
                                findViewById<AppCompatButton>(R.id.submitLBTN)
                                    ?.let { submitLBTN ->
                                        submitLBTN.text = this@SubscribePlanActivity.getStr(R.string.retry)
                                    }
                                findViewById<AppCompatButton>(R.id.submitLBTN)
                                    ?.setSafeOnClickListener {
                                        dismissLoader()
                                        downloadStatus()
                                    }
                            }
                    }
                }
            }
        }

        // Syllabus stream; a purchase made from a non-dashboard launch therefore needs three
        // successful requests after checkout: verify, buy and download status.
        subscribeViewModel.buySyllabusResponse.observe(this) {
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
                    Log.d("paymentStatus",it.data.toString())
                    // Starts the next request in the chain; its own observer handles its result.
                    downloadStatus()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                    subscribeViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                            showDialogN(R.layout.dialog_common) {
                                findViewById<AppCompatTextView>(R.id.messageLTV)
                                    ?.let { messageLTV -> messageLTV.text = message }
                                findViewById<AppCompatButton>(R.id.submitLBTN)
                                    ?.let { submitLBTN ->
                                        submitLBTN.text = this@SubscribePlanActivity.getStr(R.string.retry)
                                    }
                                findViewById<AppCompatButton>(R.id.submitLBTN)
                                    ?.setSafeOnClickListener {
                                        dismissLoader()
                                        buySyllabus()
                                    }
                            }
                    }
                }
            }
        }

    }

    /**
     * The server sends one per-coin price and every pack price is derived here by multiplication;
     * a per-coin price of 4 gives 400, 800, 1200, 1600, 2000 and 80 for the 20 pack.
     */
    @SuppressLint("SetTextI18n")
    private fun setData(data: CoinPriceResponse.Data) {
         coinPrice = data.coinPrice!!.toInt() * 100
         coinPrice1 = data.coinPrice.toInt() * 200
         coinPrice2 = data.coinPrice.toInt() * 300
         coinPrice3 = data.coinPrice.toInt() * 400
         coinPrice4 = data.coinPrice.toInt() * 500
         coinPrice20 = data.coinPrice.toInt() * 20
        // The header line shows the single coin price; the labels below show the derived totals,
        // each prefixed with the currency string resource.
        findViewById<AppCompatTextView>(R.id.tv_coin).text = "1 Coin =  " + this.getString(R.string.Rs) + " "+ data.coinPrice.toString()
        findViewById<AppCompatTextView>(R.id.tv_coin_price).text = this.getString(R.string.Rs) + coinPrice.toString()
        findViewById<AppCompatTextView>(R.id.tv_coin_price1).text = this.getString(R.string.Rs) + coinPrice1.toString()
        findViewById<AppCompatTextView>(R.id.tv_coin_price2).text = this.getString(R.string.Rs) + coinPrice2.toString()
        findViewById<AppCompatTextView>(R.id.tv_coin_price3).text = this.getString(R.string.Rs) + coinPrice3.toString()
        findViewById<AppCompatTextView>(R.id.tv_coin_price4).text = this.getString(R.string.Rs) + coinPrice4.toString()
        findViewById<AppCompatTextView>(R.id.tv_coin_price_20).text = this.getString(R.string.Rs) + coinPrice20.toString()
        
        // The scroll view is made visible only here, after all prices have been written.
        findViewById<ScrollView>(R.id.sv_subscribe).visible()
    }

    /**
     * Sends only syllabusId; called after a verified payment and by the syllabus stream's retry
     * button.
     */
    private fun buySyllabus() {
        val map = mapOf("syllabus_id" to syllabusId)
        subscribeViewModel.buySyllabus(map)
        setUpObserver()
    }
    /**
     * Builds a fresh Checkout per payment with a fixed name, description, INR currency and the
     * given amount, plus an empty email and contact prefill; any exception while building or
     * opening is shown as a toast instead of propagating.
     */
    private fun applyForRazorPayPayment(amount: String) {
        val activity: Activity = this
        var checkout = Checkout()

        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID")
        checkout.setFullScreenDisable(false)
        checkout.setImage(R.mipmap.ic_launcher)

        try {
            val obj = JSONObject()
            obj.put("name", "DradaLor")
            obj.put("description", "Syllabus Buy")
            obj.put("currency", "INR")
            obj.put("amount", amount)
            val prefill = JSONObject()
            prefill.put("email", "")
            prefill.put("contact", "")
            obj.put("prefill", prefill)
            // The result arrives later through onPaymentSuccess or onPaymentError, not as a return
            // value of this call.
            checkout.open(activity, obj)
        } catch (e: Exception) {
            ("Error in payment: " + e.message).ShowToast(activity, true)
            e.printStackTrace()
        }

    }
    /**
     * Shows the error code and response text, and clears paymentId so a verification retry cannot
     * reuse an id from an earlier success; any exception here is ignored.
     */
    override fun onPaymentError(errorCode: Int, response: String?) {
        try {
            ("Payment failed " + errorCode.toString() + " \n " + response).ShowToast(this, true)
            paymentId = ""
        } catch (e: Exception) {
        }
    }

    /**
     * Stores the Razorpay payment id and starts verification; a null id is stored as the text
     * "null" via toString.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        try {
            ("Payment Successful !" + razorpayPaymentId).ShowToast(this, false)
            Log.d("paymentId",razorpayPaymentId.toString())
            Log.d("paymentId",amount.toString())
            paymentId = razorpayPaymentId.toString()
            verifyPayment()
        } catch (e: Exception) {
        }
    }

    /**
     * Combines both ids with the local amount and the fixed type "coin"; the retry button calls
     * this again with whatever values the fields hold then.
     */
    private fun verifyPayment() {
        val map = mapOf("payment_id" to paymentId,
            "amount" to amount,
            "order_id" to orderId,
            "type" to "coin")
        subscribeViewModel.verifyPayment(map)
        setUpObserver()
    }

    /**
     * Uses the amount and coin set by the tapped tile; the order stream's retry button calls this
     * again with the same field values.
     */
    private fun createOrder() {
        val map = mapOf("amount" to amount,
            "coin" to coin,
            "type" to "coin")
        subscribeViewModel.createOrder(map)
        setUpObserver()
    }

    companion object {

        /**
         * Builds the launch intent: isshow "dashboard" returns to the dashboard right after
         * verification, any other value runs the syllabus chain, and coin is later sent by
         * downloadStatus.
         */
        fun getStartIntent(context: Context, syllabusId: String,isshow:String,coin:String): Intent {
            return Intent(context, SubscribePlanActivity::class.java)
                .putExtra(SYLLABUS_ID,syllabusId)
                .putExtra(IS_SHOW,isshow)
                .putExtra(COIN,coin)
        }

        /**
         * setUi reads the extras back with these same keys, so both sides must keep them equal.
         */
        const val SYLLABUS_ID = "grp_id"
        const val IS_SHOW = "is_show"
        const val COIN = "coin"

    }
}
