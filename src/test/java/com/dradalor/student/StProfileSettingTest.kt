/*
 * Covers the student's notification switch, the profile screen and its edit screen against the
 * stub server. Tests sign in through StAccountTest and reach screens from the drawer or by
 * launching them directly. They check three places: the views, the user saved in preferences
 * through prefsUser, and the server. The edit test walks each input in turn (the name, the
 * standard list, the birth-date picker and the photo picker) and then saves.
 */
package com.dradalor.student

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.cynenix.pref.AppPreferencesHelper
import com.dradalor.R
import com.dradalor.data.models.LoginResponse
import com.dradalor.ui.student.setting.SettingFragment
import com.dradalor.ui.student.st_edit_profile.StEditProfileActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Notifications on/off, the profile and its editing. */
class StProfileSettingTest : StAccountTest() {

    /**
     * The birth date is given with an unpadded day, "5-03-2010", and the profile shows it as
     * "05-03-2010".
     */
    private fun signInWithDob() = signIn("Asha Rao", "9876500001", true, "dob" to "5-03-2010")

    /**
     * Marks the switch pressed only for the length of the click, then lets the queued work run.
     */
    private fun tap(sw: Switch) {
        sw.isPressed = true
        sw.performClick()
        sw.isPressed = false
        idle()
    }

    @Test
    fun notificationsOffAndOnAgain() {
        signIn()
        val home = open("true").get()
        press(home.findViewById(R.id.ll_setting))
        assertTrue(home.current() is SettingFragment)
        val sw = home.view(R.id.switch_notification) as Switch
        // Notifications start switched on for this student.
        assertTrue(sw.isChecked)

        tap(sw)
        waitUntil { latestToast() == "Notification setting updated" }
        // Turning them off stores "0" both in the saved user and in the separate notification
        // preference.
        assertEquals("0", prefsUser()!!.notificationSetting)
        assertEquals("0", AppPreferencesHelper(RuntimeEnvironment.getApplication()).getNotification())

        tap(sw)
        // Here the wait is on the saved user, not the toast, because the same toast text is
        // already the latest one.
        waitUntil { prefsUser()!!.notificationSetting == "1" }
        assertTrue(sw.isChecked)
    }

    @Test
    fun profileFromTheDrawerHeader() {
        signInWithDob()
        val home = open("true").get()
        press(home.findViewById(R.id.ll_st_header))
        val profile = follow<StProfileActivity>(home)
        assertEquals("Asha Rao", profile.findViewById<TextView>(R.id.tv_student_name).text.toString())
        // The standard appears twice, in the header line and in the field.
        assertEquals("Class 10", profile.findViewById<TextView>(R.id.tv_standard).text.toString())
        assertEquals("Class 10", profile.findViewById<TextView>(R.id.edt_std).text.toString())
        assertEquals("05-03-2010", profile.findViewById<TextView>(R.id.edt_dob).text.toString())
        press(profile.findViewById(R.id.btn_edit))
        assertEquals(StEditProfileActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        // Edit starts the edit screen and closes the profile, which is why saving reopens the
        // profile.
        assertTrue(profile.isFinishing)
    }

    @Test
    fun editNameStandardBirthDateAndPhoto() {
        signInWithDob()
        val profile = launch<StProfileActivity>(Intent(RuntimeEnvironment.getApplication(), StProfileActivity::class.java))
        press(profile.findViewById(R.id.btn_edit))
        val edit = follow<StEditProfileActivity>(profile)
        assertEquals("Asha Rao", edit.findViewById<TextView>(R.id.edt_name).text.toString())
        assertEquals("05-03-2010", edit.findViewById<TextView>(R.id.edt_dob).text.toString())

        edit.findViewById<TextView>(R.id.edt_name).text = "Asha R. Rao"
        // the standard list arrives, then the field opens it
        waitUntil { !edit.progressDialog.isShowing && runCatching { edit.dialog }.isSuccess }
        press(edit.findViewById(R.id.edt_std))
        val stdList = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvStd)
        // The standard list has 7 entries, and row 2 is "Class 8".
        assertEquals(7, count(stdList))
        press(row(stdList, 2).findViewById(R.id.ll_main))
        assertEquals("Class 8", edit.findViewById<TextView>(R.id.edt_std).text.toString())

        press(edit.findViewById(R.id.edt_dob))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Picker months are zero-based, so 6 is July. The field shows "9-07-2011" with the day
        // unpadded, and the saved date becomes "2011-07-09".
        picker.updateDate(2011, 6, 9)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("9-07-2011", edit.findViewById<TextView>(R.id.edt_dob).text.toString())

        // the photo: permissions, the picker, its answer
        shadowOf(edit.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // With the permissions already granted, the tap starts a GET_CONTENT picker for a result.
        press(edit.findViewById(R.id.rl_profile))
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // A four-byte file in the cache dir is returned as the picked image through a file Uri;
        // only its name is checked later.
        val photo = File(edit.cacheDir, "me.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        press(edit.findViewById(R.id.btn_edit_profile))
        waitUntil { edit.isFinishing }
        assertEquals("Profile updated successfully", latestToast())
        // Saving reopens the profile and closes the editor.
        assertEquals(StProfileActivity::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
        val saved = prefsUser()!!
        assertEquals("Asha R. Rao", saved.name)
        assertEquals("Class 8", saved.standard)
        // The saved date is stored as year-month-day with zero padding.
        assertEquals("2011-07-09", saved.dob)
        assertTrue(saved.profileImage!!.endsWith("me.jpg"))
        // check_user_exist confirms that the server got the new name, not only the local
        // preferences.
        val brief = api("user/check_user_exist", token, "mobile" to "9876500001").getAsJsonObject("data")
        assertEquals("Asha R. Rao", brief["name"].asString)
    }

    @Test
    fun anEmptyNameIsRefused() {
        signInWithDob()
        val edit = launch<StEditProfileActivity>(Intent(RuntimeEnvironment.getApplication(), StEditProfileActivity::class.java))
        edit.findViewById<TextView>(R.id.edt_name).text = ""
        press(edit.findViewById(R.id.btn_edit_profile))
        assertEquals("Please enter name", latestToast())
        assertFalse(edit.isFinishing)
        // The refusal leaves the screen open, starts nothing and keeps the saved name.
        assertNull(shadowOf(edit).nextStartedActivity)
        assertEquals("Asha Rao", prefsUser()!!.name)
    }
}
