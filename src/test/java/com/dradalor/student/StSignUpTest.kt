/*
 * Runs the student sign-up from the role selection screen. fromTheStudentCard signs in a user who
 * has not registered, picks the student card and lands on StSignUpFragment inside
 * StDashboardActivity. Tests fill in the birth date and standard, submit, and check the toast, the
 * next screen and what was saved in preferences. One test instead checks that an incomplete form
 * is refused.
 */
package com.dradalor.student

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.ui.selection.SelectionActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_sign_up.StSignUpFragment
import com.dradalor.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A new user picks the student card and completes the student sign-up. */
class StSignUpTest : StAccountTest() {

    private fun fromTheStudentCard(): StDashboardActivity {
        signIn(registered = false)
        val selection = launch<SelectionActivity>(Intent(RuntimeEnvironment.getApplication(), SelectionActivity::class.java))
        press(selection.findViewById(R.id.cs_student))
        val home = follow<StDashboardActivity>(selection)
        assertTrue(home.current() is StSignUpFragment)
        return home
    }

    @Test
    fun completeTheStudentSignUp() {
        val home = fromTheStudentCard()
        press(home.view(R.id.edt_dob))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Month 2 is March because picker months are zero-based. The field shows "5-03-2010", and
        // the saved value becomes "2010-03-05".
        picker.updateDate(2010, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("5-03-2010", (home.view(R.id.edt_dob) as TextView).text.toString())

        // The fragment's dialog throws until it has been assigned, so the read is wrapped in
        // runCatching.
        waitUntil { runCatching { (home.current() as StSignUpFragment).dialog }.isSuccess }
        press(home.view(R.id.edt_std))
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvStd)
        // Row 3 of the standard list is "Class 9".
        press(row(list, 3).findViewById(R.id.ll_main))
        assertEquals("Class 9", (home.view(R.id.edt_std) as TextView).text.toString())

        press(home.view(R.id.btn_submit))
        waitUntil { home.isFinishing }
        assertEquals("Registered successfully", latestToast())
        // The dashboard finishes and starts the next screen with is_show "true".
        assertEquals("true", shadowOf(home).nextStartedActivity.getStringExtra("is_show"))
        assertEquals("student", Prefs.getValue(RuntimeEnvironment.getApplication(), "user_type", ""))
        // Submitting stores the role as "student" and resets isLogout to "false".
        assertEquals("false", StSignUpFragment.isLogout)
        val user = prefsUser()!!
        assertEquals("student", user.type)
        assertEquals("Class 9", user.standard)
        assertEquals("2010-03-05", user.dob)
    }

    @Test
    fun theStandardFieldAsksForTheListAgainWhileItIsMissing() {
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = network.activeNetworkInfo
        // The active network is removed before the screen opens, so the first press on the
        // standard field finds no list.
        shadowOf(network).setActiveNetworkInfo(null)
        val home = fromTheStudentCard()
        press(home.view(R.id.edt_std))
        shadowOf(network).setActiveNetworkInfo(online)
        press(home.view(R.id.edt_std))
        // The second press, back online, asks for the list again, and the dialog then appears.
        waitUntil { runCatching { (home.current() as StSignUpFragment).dialog }.isSuccess }
    }

    @Test
    fun aMissingBirthDateIsRefused() {
        val home = fromTheStudentCard()
        press(home.view(R.id.btn_submit))
        assertEquals("Please select date of birth", latestToast())
        assertFalse(home.isFinishing)
        // The saved type stays null or empty, so nothing was registered.
        assertEquals("", prefsUser()!!.type.orEmpty())
    }
}
