package com.dradalor.entry

import android.widget.TextView
import com.dradalor.AppTest
import com.dradalor.R
import com.dradalor.stub.backend.BackendStub
import com.dradalor.ui.app_intro.AppIntroActivity
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.otp.OtpActivity
import com.dradalor.ui.selection.SelectionActivity
import com.dradalor.ui.sign_up.SignUpActivity
import com.dradalor.ui.splash.SplashActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.utils.PrefsApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class EntryFlowTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    // A first start shows the app intro.
    @Test
    fun firstStartOpensAppIntro() {
        launch(SplashActivity::class.java)
        assertEquals(AppIntroActivity::class.java.name, nextScreen().component!!.className)
    }

    // Once signed in as a student, a start opens the student dashboard (is_show "true").
    @Test
    fun startWithStoredStudentSessionOpensStudentDashboard() {
        PrefsApp.setValue(app, "is_app", "true")
        session().setIsLoggedIn(); session().setType("student")
        launch(SplashActivity::class.java)
        val next = nextScreen()
        assertEquals(StDashboardActivity::class.java.name, next.component!!.className)
        assertEquals("true", next.getStringExtra("is_show"))
    }

    // The intro marks itself seen and opens login.
    @Test
    fun appIntroMarksSeenAndOpensLogin() {
        launch(AppIntroActivity::class.java)
        assertEquals("true", PrefsApp.getValue(app, "is_app", ""))
        assertEquals(LoginActivity::class.java.name, nextScreen().component!!.className)
    }

    // A 10-digit number of a known user gets an OTP sent and the OTP screen (login mode).
    @Test
    fun loginWithPhoneOpensOtp() {
        knownUser("9876543210", "Asha", "student")
        val login = launch(LoginActivity::class.java)
        login.type(R.id.edt_phone_no, "9876543210")
        tap(login.findViewById(R.id.btn_sign_in))
        val next = nextScreen()
        assertEquals(OtpActivity::class.java.name, next.component!!.className)
        assertEquals("true", next.getStringExtra(OtpActivity.IS_SHOW))
        assertEquals("9876543210", next.getStringExtra(OtpActivity.MOBILE))
        assertEquals(12, next.getStringExtra(OtpActivity.AUTH_ID)!!.length)
    }

    // A number that is not 10 digits is refused before any request.
    @Test
    fun shortPhoneIsRefused() {
        val login = launch(LoginActivity::class.java)
        login.type(R.id.edt_phone_no, "98765")
        tap(login.findViewById(R.id.btn_sign_in))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(login.isFinishing)
    }

    // Sign-up sends an OTP and opens the OTP screen in sign-up mode with the name and number.
    @Test
    fun signUpOpensOtpInSignUpMode() {
        val signUp = launch(SignUpActivity::class.java)
        signUp.type(R.id.edt_name, "Ravi Kumar")
        signUp.type(R.id.edt_phone_no, "9123456780")
        signUp.type(R.id.edt_referal_code, "R9876543210")
        tap(signUp.findViewById(R.id.btn_sign_up))
        val next = nextScreen()
        assertEquals(OtpActivity::class.java.name, next.component!!.className)
        assertEquals("false", next.getStringExtra(OtpActivity.IS_SHOW))
        assertEquals("Ravi Kumar", next.getStringExtra(OtpActivity.NAME))
        assertEquals("9123456780", next.getStringExtra(OtpActivity.MOBILE))
        assertEquals("R9876543210", next.getStringExtra(OtpActivity.REFER_CODE))
        assertTrue(signUp.isFinishing)
    }

    // Confirming stores the session and opens the role's dashboard.
    @Test
    fun confirmOtpLogsInAndOpensDashboard() {
        val user = knownUser("9876543210", "Asha", "student")
        val otp = launch(OtpActivity::class.java,
            OtpActivity.getStartIntent(app, "true", "AUTH", "", "", "9876543210", ""))
        tap(otp.findViewById(R.id.btn_confirm))
        val next = nextScreen()
        assertEquals(StDashboardActivity::class.java.name, next.component!!.className)
        assertTrue(session().isLoggedIn)
        assertEquals("student", session().type)
        assertEquals(user["vAuthToken"], session().token)
        assertEquals("Asha", session().user!!.name)
        assertEquals("android", user["device"])
    }

    // Confirming creates the account (crediting the referrer) and opens the role choice.
    @Test
    fun confirmOtpSignsUpAndOpensSelection() {
        val referrer = knownUser("9876543210", "Asha", "student")
        val otp = launch(OtpActivity::class.java,
            OtpActivity.getStartIntent(app, "false", "AUTH", "", "Ravi Kumar", "9123456780", "R9876543210"))
        tap(otp.findViewById(R.id.btn_confirm))
        assertEquals(SelectionActivity::class.java.name, nextScreen().component!!.className)
        val stored = BackendStub.db.users.single { it["mobile"] == "9123456780" }
        assertEquals("Ravi Kumar", stored["name"])
        assertEquals(referrer["id"], stored["referred_by"])
        assertEquals("Ravi Kumar", session().user!!.name)
    }

    // An OTP login for a number the backend doesn't know shows its message and stays.
    @Test
    fun unknownNumberAtOtpIsToldToSignUp() {
        val otp = launch(OtpActivity::class.java,
            OtpActivity.getStartIntent(app, "true", "AUTH", "", "", "9000000001", ""))
        tap(otp.findViewById(R.id.btn_confirm))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("User not found, please sign up", ShadowToast.getTextOfLatestToast())
        assertFalse(session().isLoggedIn)
        assertFalse(otp.isFinishing)
    }

    // The role choice greets the stored user; tapping Tutor opens the tutor dashboard.
    @Test
    fun choosingTutorOpensTutorDashboard() {
        session().setUser("""{"id":"7","name":"Ravi Kumar","mobile":"9123456780"}""")
        val selection = launch(SelectionActivity::class.java)
        waitUntil { selection.findViewById<TextView>(R.id.tv_user_name_selection).text.toString() == "Ravi Kumar!" }
        tap(selection.findViewById(R.id.cs_tutor))
        assertEquals(TutorDashboardActivity::class.java.name, nextScreen().component!!.className)
        assertTrue(selection.isFinishing)
    }

    // "Get started" with no role chosen asks for one.
    @Test
    fun getStartedWithoutRoleAsksForOne() {
        session().setUser("""{"id":"7","name":"Ravi Kumar","mobile":"9123456780"}""")
        val selection = launch(SelectionActivity::class.java)
        tap(selection.findViewById(R.id.btn_get_started))
        assertEquals("Please, Select Type", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
