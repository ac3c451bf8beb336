/*
 * Checks the student's coins: referral rewards, buying coins and spending them on a syllabus. Each
 * test signs in, then reaches the referral or plan screen through the drawer, or launches
 * SubscribePlanActivity with the intent a caller would build. Checkout ends in a "Payment failed"
 * toast during the test run. The tests therefore call onPaymentSuccess themselves, then compare
 * the API's coin balance and coin history with what verification allowed.
 */
package com.dradalor.student

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dradalor.R
import com.dradalor.stub.backend.BackendStub
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_referral_code.StReferActivity
import com.dradalor.ui.student.subscription.SubscribePlanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Referral code and coins, buying coins, buying a syllabus with them. */
class StCoinsTest : StAccountTest() {

    private fun text(v: View) = (v as TextView).text.toString()

    /**
     * The balance comes back as a string, so the tests compare it with "0", "50" or "200".
     */
    private fun coins() = api("student/get_my_coins", token).getAsJsonObject("data")["coins"].asString

    /**
     * Keeps only each entry's type, in the order the API returns them; the tests show the newest
     * entry first.
     */
    private fun history() = api("user/coin_history", token).getAsJsonArray("data").map { it.asJsonObject["type"].asString }

    /** Someone who signs up with the student's referral code and registers as [type]. */
    private fun referred(name: String, mobile: String, type: String, code: String) {
        // A signup with the code, followed by registering a role, is what credits the referrer.
        val id = api("user/signup", null, "name" to name, "mobile" to mobile, "referral_code" to code).getAsJsonObject("data")["id"].asString
        api("user/register_user", null, "user_id" to id, "type" to type, "name" to name)
    }

    @Test
    fun referralCodeCoinsHistoryAndShare() {
        signIn()
        // The code kept in preferences after sign-in is the one the referral signups below use.
        val code = prefsUser()!!.referralCode!!
        referred("Kiran", "9876500021", "student", code)
        referred("Mr. Das", "9876500022", "tutor", code)
        val home = open("true").get()
        press(home.findViewById(R.id.ll_coins))
        val refer = follow<StReferActivity>(home)
        val rv = refer.findViewById<RecyclerView>(R.id.rv_coin_history)
        // Two referrals give two history rows and a balance of 20; the wait covers both loading.
        waitUntil { count(rv) == 2 && text(refer.findViewById(R.id.tv_coins)) == "20" }
        assertEquals(code, text(refer.findViewById(R.id.tv_refer_code)))
        // One student and one tutor signed up and no parent, hence 1, 1 and 0.
        assertEquals("1", text(refer.findViewById(R.id.tv_student_coin)))
        assertEquals("1", text(refer.findViewById(R.id.tv_tutor_coin)))
        assertEquals("0", text(refer.findViewById(R.id.tv_parents_coin)))
        assertEquals("Earn Coins", text(row(rv, 0).findViewById(R.id.tv_file_name1)))
        assertEquals("10", text(row(rv, 1).findViewById(R.id.tv_coins)))

        press(refer.findViewById(R.id.tv_copy))
        // Copy shares the code through a chooser, and the wrapped share intent carries the text.
        val chooser = shadowOf(refer).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("($code)"))
    }

    @Test
    fun buyCoinsFromTheDrawerIsUnpaid() {
        signIn()
        val home = open("true").get()
        press(home.findViewById(R.id.ll_buy_coins))
        val plan = follow<SubscribePlanActivity>(home)
        waitUntil { plan.findViewById<View>(R.id.sv_subscribe).visibility == View.VISIBLE }
        assertEquals("1 Coin =  ₹ 1", text(plan.findViewById(R.id.tv_coin)))
        assertEquals("₹20", text(plan.findViewById(R.id.tv_coin_price_20)))
        assertEquals("₹500", text(plan.findViewById(R.id.tv_coin_price4)))

        press(plan.findViewById(R.id.cs_coin_20))
        waitUntil { latestToast()?.startsWith("Payment failed") == true }
        // The order is created before checkout fails, so its id is set although nothing was paid.
        assertEquals("order_", plan.orderId.take(6))
        assertEquals("2000", plan.coinAmount) // the order's amount, in paise
        // The failed checkout credits no coins and writes no history.
        assertEquals("0", coins())
        assertEquals(emptyList<String>(), history())
    }

    @Test
    fun aPaymentTheServerVerifiesAddsTheCoins() {
        signIn()
        val ctx = RuntimeEnvironment.getApplication()
        // An empty syllabus id and coin with the "dashboard" route make this a plain coin
        // purchase.
        val plan = launch<SubscribePlanActivity>(SubscribePlanActivity.getStartIntent(ctx, "", "dashboard", ""))
        waitUntil { plan.findViewById<View>(R.id.sv_subscribe).visibility == View.VISIBLE }
        press(plan.findViewById(R.id.cs_coin1))
        waitUntil { latestToast()?.startsWith("Payment failed") == true }
        // the paid answer a real checkout would give
        BackendStub.paymentsVerify = true
        // Calling the success callback with a payment id runs the server verification that follows
        // a checkout.
        plan.onPaymentSuccess("pay_TEST0001")
        waitUntil { plan.isFinishing }
        assertEquals("Payment verified", latestToast())
        val next = shadowOf(plan).nextStartedActivity
        assertEquals(StDashboardActivity::class.java.name, next.component!!.className)
        // A purchase from the dashboard returns there with is_show "true".
        assertEquals("true", next.getStringExtra("is_show"))
        // The cs_coin1 plan credits 200 coins with one purchase record.
        assertEquals("200", coins())
        assertEquals(listOf("purchase"), history())
    }

    @Test
    fun buyCoinsThenTheSyllabus() {
        signIn()
        // The syllabus is found by title, so the test does not depend on its position in the list.
        val science = api("student/get_syllabus_list", token).getAsJsonArray("data").map { it.asJsonObject }
            .single { it["title"].asString == "Science - Class 10" }
        val id = science["id"].asString
        val ctx = RuntimeEnvironment.getApplication()
        // as StExamFragment opens it when the student has too few coins
        val plan = launch<SubscribePlanActivity>(SubscribePlanActivity.getStartIntent(ctx, id, "exam", science["coin"].asString))
        waitUntil { plan.findViewById<View>(R.id.sv_subscribe).visibility == View.VISIBLE }
        press(plan.findViewById(R.id.cs_coin))
        waitUntil { latestToast()?.startsWith("Payment failed") == true }
        BackendStub.paymentsVerify = true
        plan.onPaymentSuccess("pay_TEST0002")
        waitUntil { plan.isFinishing }
        val next = shadowOf(plan).nextStartedActivity
        assertEquals("exam", next.getStringExtra("is_show"))
        // The coins bought are spent on the syllabus, leaving 50, and the history lists the spend
        // before the purchase.
        assertEquals("50", coins())
        assertEquals(listOf("spend", "purchase"), history())
        val bought = api("student/get_syllabus_list", token).getAsJsonArray("data").map { it.asJsonObject }.single { it["id"].asString == id }
        // The bought syllabus is now marked as downloaded for this student.
        assertEquals("1", bought["is_downloaded"].asString)
    }

    @Test
    fun withoutAVerifiedPaymentNoSyllabusIsBought() {
        signIn()
        val id = api("student/get_syllabus_list", token).getAsJsonArray("data")[1].asJsonObject["id"].asString
        val ctx = RuntimeEnvironment.getApplication()
        val plan = launch<SubscribePlanActivity>(SubscribePlanActivity.getStartIntent(ctx, id, "exam", "50"))
        waitUntil { plan.findViewById<View>(R.id.sv_subscribe).visibility == View.VISIBLE }
        press(plan.findViewById(R.id.cs_coin))
        waitUntil { latestToast()?.startsWith("Payment failed") == true }
        // This test never sets BackendStub.paymentsVerify, and the verification is expected to be
        // refused.
        plan.onPaymentSuccess("pay_FORGED")
        waitUntil { latestToast() == "Payment not verified" }
        // A refused payment keeps the plan screen open, credits no coins and buys nothing.
        assertTrue(!plan.isFinishing)
        assertEquals("0", coins())
        assertEquals("0", api("student/get_syllabus_list", token).getAsJsonArray("data")[1].asJsonObject["is_downloaded"].asString)
    }
}
