/*
 * Covers becoming a tutor and the tutor profile. signUpForm fills the institution fields for a
 * user who has no role yet, and profile opens TutorProfileActivity from the home screen. The tests
 * check the result through BackendStub's user row (me()), the user kept in AppPreferencesHelper,
 * and the toast. Started activities are read with nextScreen() and launched by hand.
 */
package com.dradalor.tutor

import com.cynenix.pref.AppPreferencesHelper
import com.dradalor.R
import com.dradalor.ui.tutor.institution.InstitutionFragment
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_edit_profile.EditProfileActivity
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.ui.tutor.tutor_sign_up.TutorSignUpFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Become a tutor, view the profile, edit it. */
class TutorProfileTest : TutorTest() {

    /**
     * Leaves expertise empty, so each test decides whether to fill it.
     */
    private fun signUpForm(): TutorDashboardActivity {
        keepSession(signUp("Meena Iyer", "9800000002"))
        val home = dashboard(null)                     // as SelectionActivity opens it
        assertTrue(home.current() is TutorSignUpFragment)
        home.view(R.id.edt_institution_name).type("Sunrise Tutorials")
        home.view(R.id.edt_institute_desc).type("Evening classes for grades 8 to 10")
        return home
    }

    @Test
    fun becomeATutor() {
        val home = signUpForm()
        home.view(R.id.edt_expertise).type("Physics")

        tap(home.view(R.id.btn_submit))

        // A successful sign-up reopens the dashboard with is_show "true", and the user's type
        // becomes "tutor" both in BackendStub and in the preferences.
        val next = nextScreen()
        assertEquals(TutorDashboardActivity::class.java.name, next.component!!.className)
        assertEquals("true", next.getStringExtra("is_show"))
        assertEquals("tutor", me()["type"])
        assertEquals("Sunrise Tutorials", me()["institution_name"])
        assertEquals("tutor", AppPreferencesHelper(ctx).getUser()!!.type)
        assertEquals("Registered successfully", toast())
    }

    @Test
    fun signUpNeedsTheExpertise() {
        val home = signUpForm()

        tap(home.view(R.id.btn_submit))

        assertEquals("Please enter your expertise", toast())
        // Without an expertise, sign-up is refused and the user keeps an empty type.
        assertEquals("", me()["type"])
    }

    /**
     * The profile opens as a new activity started from img_profile on the institution screen.
     */
    private fun profile(): TutorProfileActivity {
        signInTutor()
        val home = dashboard("true")
        waitUntil { home.current() is InstitutionFragment }
        tap(home.view(R.id.img_profile))
        return launch(nextScreen())
    }

    @Test
    fun viewTheProfile() {
        val profile = profile()

        // These values come from signInTutor's defaults.
        assertEquals("Ravi Kumar", text(profile.findViewById(R.id.tv_tutor_name)))
        assertEquals("Mathematics", text(profile.findViewById(R.id.tv_expertise)))
        assertEquals("Bright Academy", text(profile.findViewById(R.id.edt_institution_name)))
        assertEquals("Maths and science coaching", text(profile.findViewById(R.id.edt_institution_desc)))
    }

    @Test
    fun editTheProfile() {
        val profile = profile()
        tap(profile.findViewById(R.id.btn_edit))
        val edit = launch<EditProfileActivity>(nextScreen())
        assertEquals("Ravi Kumar", text(edit.findViewById(R.id.edt_tutor_name)))
        edit.findViewById<android.widget.EditText>(R.id.edt_tutor_name).setText("Ravi K. Sharma")
        edit.findViewById<android.widget.EditText>(R.id.edt_expertise).setText("Physics")

        tap(edit.findViewById(R.id.btn_edit_profile))

        // Saving restarts the profile screen and updates both the backend user and the kept user.
        assertEquals(TutorProfileActivity::class.java.name, nextScreen().component!!.className)
        assertEquals("Ravi K. Sharma", me()["name"])
        assertEquals("Physics", me()["expertise"])
        assertEquals("Physics", AppPreferencesHelper(ctx).getUser()!!.expertise)
    }

    @Test
    fun editNeedsAName() {
        val profile = profile()
        tap(profile.findViewById(R.id.btn_edit))
        val edit = launch<EditProfileActivity>(nextScreen())
        // A name of only spaces counts as blank.
        edit.findViewById<android.widget.EditText>(R.id.edt_tutor_name).setText("  ")

        tap(edit.findViewById(R.id.btn_edit_profile))

        assertEquals("Please enter name", toast())
        // The refused edit leaves the stored name unchanged.
        assertEquals("Ravi Kumar", me()["name"])
    }
}
