// Stand-in for Razorpay Checkout (billing, not served here): takes the options the app sets, and
// open() always answers unpaid: it posts PaymentResultListener.onPaymentError on the main looper
// to the activity it is given, when that activity is a PaymentResultListener. No payment can
// succeed.
package com.razorpay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class Checkout {
    private var keyId: String? = null
    private var fullScreenDisable = false
    private var imageRes = 0

    fun setKeyID(keyId: String) {
        this.keyId = keyId
    }

    fun setFullScreenDisable(disable: Boolean) {
        fullScreenDisable = disable
    }

    fun setImage(imageRes: Int) {
        this.imageRes = imageRes
    }

    fun open(activity: Activity, options: JSONObject) {
        val listener = activity as? PaymentResultListener ?: return
        Handler(Looper.getMainLooper()).post {
            listener.onPaymentError(PAYMENT_NOT_AVAILABLE, "Payment is not available: no billing service here")
        }
    }

    companion object {
        private const val PAYMENT_NOT_AVAILABLE = 0

        @JvmStatic
        fun preload(context: Context) {
        }
    }
}
