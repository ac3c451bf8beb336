package com.dradalor.tutor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dradalor.R
import com.dradalor.stub.backend.BackendStub
import com.dradalor.ui.student.ad_control_panel.AdControlActivity
import com.dradalor.ui.tutor.advertisement.AdvertisementFragment
import com.dradalor.ui.tutor.buy_plan.PlanActivity
import com.dradalor.ui.tutor.institution.InstitutionFragment
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Create an advertisement and preview it, buy an ad plan. */
class AdvertisementTest : TutorTest() {

    /**
     * Writes a small fixed byte sequence to banner.png in the cache dir and returns the file. The
     * upload pick and PlanActivity's start intent both use it, and the tests only check that the
     * stored image path ends in banner.png.
     */
    private fun banner() = File(ctx.cacheDir, "banner.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }

    @Test
    fun createAnAdvertisementPreviewItAndBeSentToThePlans() {
        signInTutor()
        val home = dashboard("true")
        // The dashboard opened with "true" settles on InstitutionFragment, and the advertisement
        // control is tapped only after that.
        waitUntil { home.current() is InstitutionFragment }
        tap(home.findViewById(R.id.ll_adv_control))
        assertTrue(home.current() is AdvertisementFragment)
        tap(home.view(R.id.tv_preview))
        // Preview with an empty form fails on the first check, the heading, and stays on the
        // fragment.
        assertEquals("Please enter heading", toast())
        home.view(R.id.edt_heading).type("Summer maths camp")
        home.view(R.id.edt_desc).type("Two weeks of puzzles and olympiad practice")
        home.view(R.id.edt_notes).type("Seats are limited")
        home.view(R.id.edt_link).type("https://bright.example/camp")
        home.view(R.id.edt_impression).type("500")
        // Permissions are granted before upload is tapped, so a picker intent is started rather
        // than a permission request.
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        tap(home.view(R.id.ll_upload))
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Feeds the picker a file Uri as its result; the form then shows only the file's name, not
        // its path.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(banner())))
        idle()
        assertEquals("banner.png", text(home.view(R.id.edt_file_names)))

        tap(home.view(R.id.tv_preview))
        val preview = launch<AdControlActivity>(nextScreen())
        assertEquals("Summer maths camp", text(preview.findViewById(R.id.tv_title)))
        assertEquals("Two weeks of puzzles and olympiad practice", text(preview.findViewById(R.id.tv_class_descriptions)))

        tap(home.view(R.id.btn_submit_adv))             // no plan bought yet

        // With no plan bought, submit posts no ad. It starts PlanActivity with the form's title
        // and link and shows a toast.
        val plan = nextScreen()
        assertEquals(PlanActivity::class.java.name, plan.component!!.className)
        assertEquals("Summer maths camp", plan.getStringExtra(PlanActivity.TITLE))
        assertEquals("https://bright.example/camp", plan.getStringExtra(PlanActivity.LINK))
        assertEquals("Please buy a plan", toast())
        assertTrue(BackendStub.db.ads.isEmpty())
    }

    private fun planScreen(): PlanActivity {
        signInTutor()
        val plan = launch<PlanActivity>(PlanActivity.getStartIntent(ctx, "Summer maths camp", "https://bright.example/camp",
            "Two weeks of puzzles", "Seats are limited", banner().absolutePath))
        // plan.dialog is read inside runCatching, so the wait ends once reading it stops throwing,
        // which is taken as the plans having loaded.
        waitUntil { runCatching { plan.dialog }.isSuccess }                  // the plans are in
        tap(plan.findViewById(R.id.edt_adv_days))
        val plans = dialog().findViewById<android.view.View>(R.id.rvStd)
        assertEquals(3, count(plans))
        // Row 1 of the three plans fills 15 days and a price of 900, which the order checks below
        // rely on.
        tap(row(plans, 1).findViewById(R.id.ll_main))
        assertEquals("15", text(plan.findViewById(R.id.edt_adv_days)))
        assertEquals("900", text(plan.findViewById(R.id.edt_price)))
        return plan
    }

    @Test
    fun buyingAPlanEndsUnpaidHere() {
        val plan = planScreen()

        tap(plan.findViewById(R.id.btn_submit))

        // Without paymentsVerify the payment fails: the order is stored at 900 with type ads and
        // paid false, no ad is posted, and PlanActivity stays open.
        waitUntil { toast()?.startsWith("Payment failed") == true }
        val order = BackendStub.db.orders.single()
        assertEquals(listOf(900, "ads", false), listOf(order["amount"], order["type"], order["paid"]))
        assertTrue(BackendStub.db.ads.isEmpty())
        assertTrue(!plan.isFinishing)
    }

    @Test
    fun aVerifiedPaymentPostsTheAdvertisement() {
        BackendStub.paymentsVerify = true
        try {
            val plan = planScreen()
            tap(plan.findViewById(R.id.btn_submit))
            // onPaymentSuccess is called directly, but only after waiting until an order is stored
            // and plan.orderId starts with order_.
            waitUntil { BackendStub.db.orders.isNotEmpty() && plan.orderId.startsWith("order_") }

            plan.onPaymentSuccess("pay_test_1")                             // as Razorpay reports a paid order

            // A verified payment marks the order paid and stores the ad with the form's title,
            // link, note and uploaded image. It then returns to TutorDashboardActivity.
            val home = nextScreen()
            assertEquals(TutorDashboardActivity::class.java.name, home.component!!.className)
            assertEquals(true, BackendStub.db.orders.single()["paid"])
            val ad = BackendStub.db.ads.single()
            assertEquals(listOf("Summer maths camp", "https://bright.example/camp", "Seats are limited"), listOf(ad["title"], ad["link"], ad["note"]))
            assertTrue(ad["image"].toString().endsWith("banner.png"))
        } finally {
            BackendStub.paymentsVerify = false
        }
    }
}
