// Stand-in for Razorpay's PaymentResultListener (billing, not served here): the callbacks the
// paying screens implement. The Checkout stand-in only ever calls onPaymentError.
package com.razorpay

interface PaymentResultListener {
    fun onPaymentSuccess(razorpayPaymentId: String?)
    fun onPaymentError(code: Int, response: String?)
}
