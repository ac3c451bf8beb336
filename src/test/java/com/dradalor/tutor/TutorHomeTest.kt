/*
 * Covers the tutor's home screen in TutorDashboardActivity. It checks the drawer header, moving
 * between drawer screens and back, and the sign-up guard for a user without a role. It also checks
 * that a shared classroom link resolves to the dashboard and opens its preview, and that logging
 * out clears the session both in BackendStub and in the app's preferences.
 */
package com.dradalor.tutor

import android.content.Intent
import android.net.Uri
import com.cynenix.pref.AppPreferencesHelper
import com.dradalor.R
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.tutor_setting.TuSettingFragment
import com.dradalor.ui.tutor.create_classroom.CreateClassFragment
import com.dradalor.ui.tutor.institution.InstitutionFragment
import com.dradalor.ui.tutor.post_st_calendar.PostStCalendarFragment
import com.dradalor.ui.tutor.preview_classroom.PreviewClassFragment
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_sign_up.TutorSignUpFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Home and drawer, a shared classroom link, log out. */
class TutorHomeTest : TutorTest() {

    @Test
    fun homeShowsTheTutorAndTheDrawerOpensScreens() {
        signInTutor()
        val home = dashboard("true")

        // The drawer name comes from the tutor that signInTutor registered, so the wait covers
        // both the fragment and that text.
        waitUntil { home.current() is InstitutionFragment && text(home.findViewById(R.id.tv_tutor_name)) == "Ravi Kumar" }
        assertEquals("Mathematics", text(home.findViewById(R.id.tv_tutor_subject)))
        assertEquals("Bright Academy", text(home.view(R.id.tv_title_institute)))

        // Drawer items swap the fragment in frmContainer, which current() reads.
        tap(home.findViewById(R.id.ll_my_classes))
        assertTrue(home.current() is CreateClassFragment)
        tap(home.findViewById(R.id.ll_student_cal))
        assertTrue(home.current() is PostStCalendarFragment)
        tap(home.findViewById(R.id.ll_setting_tutor))
        assertTrue(home.current() is TuSettingFragment)
        // idle lets the back navigation finish before the check.
        home.onBackPressed()
        idle()
        assertTrue(home.current() is InstitutionFragment)
    }

    @Test
    fun drawerAsksToSignUpFirstWhenNotYetATutor() {
        // A signed-up user with no role yet; dashboard(null) starts the activity without the
        // is_show extra, and the sign-up form is shown.
        keepSession(signUp("Meena Iyer", "9800000002"))
        val home = dashboard(null)
        assertTrue(home.current() is TutorSignUpFragment)

        tap(home.findViewById(R.id.ll_institution))

        // The drawer refuses to open the institution screen and keeps the form.
        assertEquals("Please Sign Up", toast())
        assertTrue(home.current() is TutorSignUpFragment)
    }

    @Test
    fun sharedClassroomLinkOpensItsPreview() {
        signInTutor()
        val id = classroom("Algebra I", "Mathematics")
        // the link the preview screen shares: the deep link on the link domain
        val link = Uri.parse("https://links.example/").buildUpon()
            .appendQueryParameter("link", "https://classroom.example/?class_id=$id").build()
        // setPackage limits resolution to this app's own activities.
        val view = Intent(Intent.ACTION_VIEW, link)
        // single() fails unless exactly one activity accepts the link, and that activity must be
        // the dashboard.
        val target = ctx.packageManager.queryIntentActivities(view.setPackage(ctx.packageName), 0).single().activityInfo.name
        assertEquals(TutorDashboardActivity::class.java.name, target)

        // setClassName gives the intent a component, which launch needs to load the class.
        val home = launch<TutorDashboardActivity>(view.setClassName(ctx, target))

        waitUntil { home.current() is PreviewClassFragment && text(home.view(R.id.tv_class_name)) == "Algebra I" }
        assertEquals("Mathematics", text(home.view(R.id.tv_subjects_topics)))
    }

    @Test
    fun logOutEndsTheSessionAndOpensLogin() {
        signInTutor()
        val home = dashboard("true")
        waitUntil { home.current() is InstitutionFragment }

        tap(home.findViewById(R.id.ll_logout))
        tap(dialog().findViewById(R.id.tvYes))

        // Confirming logout starts LoginActivity, empties the token in BackendStub, and leaves no
        // token in the preferences.
        assertEquals(LoginActivity::class.java.name, nextScreen().component!!.className)
        assertEquals("", me()["vAuthToken"])
        assertNull(AppPreferencesHelper(ctx).getToken())
        assertEquals("Logout successfully", toast())
    }
}
