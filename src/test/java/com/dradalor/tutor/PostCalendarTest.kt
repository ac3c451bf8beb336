/*
 * Posts an event to the students' calendar from PostStCalendarFragment. The test fills the type,
 * the date and time pickers, the priority and classroom pickers, and the description, then
 * submits. It checks the saved row in BackendStub.db.posts and finds the event through the student
 * timetable API. A second test covers a tutor who has no classrooms.
 */
package com.dradalor.tutor

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import com.dradalor.R
import com.dradalor.stub.backend.BackendStub
import com.dradalor.ui.tutor.institution.InstitutionFragment
import com.dradalor.ui.tutor.post_st_calendar.PostStCalendarFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

/** Post to the students' calendar. */
class PostCalendarTest : TutorTest() {

    @Test
    fun postAnExamToTheStudentsCalendar() {
        val asha = student("Asha Rao", "9811111111")
        signInTutor()
        classroom("Algebra I", "Mathematics", asha["id"].asString)
        // A second classroom with no members makes the classroom picker show two rows.
        classroom("Optics", "Physics")
        val home = dashboard("true")
        waitUntil { home.current() is InstitutionFragment }
        tap(home.findViewById(R.id.ll_student_cal))
        val post = home.current() as PostStCalendarFragment
        // dialogClass can only be read once the tutor's classrooms have loaded; runCatching keeps
        // the wait going until then.
        waitUntil { runCatching { post.dialogClass }.isSuccess }            // the tutor's classrooms are in

        home.view(R.id.edt_type).type("Class test")
        // The date is three days after the current clock's day and is reused later to build the
        // expected stored date.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3) }
        tap(home.view(R.id.edt_date))
        (dialog() as DatePickerDialog).apply {
            updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH]); getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The time picker is set to 9:00, which is stored as "09:00".
        tap(home.view(R.id.edt_time))
        (dialog() as TimePickerDialog).apply { updateTime(9, 0); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()
        tap(home.view(R.id.edt_priority))
        // Picking priority row 0 shows "Important, Urgent" in the field and is stored as
        // "imp_urgent".
        tap(row(dialog().findViewById(R.id.rvStd), 0).findViewById(R.id.ll_main))
        assertEquals("Important, Urgent", text(home.view(R.id.edt_priority)))
        home.view(R.id.edt_subject).type("Mathematics")
        tap(home.view(R.id.edt_class_room))
        val classList = dialog().findViewById<android.view.View>(R.id.rvStd)
        assertEquals(2, count(classList))
        tap(row(classList, 0).findViewById(R.id.ll_main))
        home.view(R.id.edt_desc).type("Chapters 1 to 3")

        tap(home.view(R.id.btn_submit))

        waitUntil { toast() == "Posted on calendar successfully" }
        val p = BackendStub.db.posts.single()
        // Calendar.MONTH is zero-based, hence the +1. For example, month index 4 and day 7 of 2025
        // give "2025-05-07".
        val ymd = "%04d-%02d-%02d".format(day[Calendar.YEAR], day[Calendar.MONTH] + 1, day[Calendar.DAY_OF_MONTH])
        assertEquals(listOf("Class test", "Mathematics", "imp_urgent", ymd, "09:00"), listOf(p["type"], p["subject"], p["priority"], p["date"], p["time"]))
        // After a successful post, the type field is cleared.
        assertEquals("", text(home.view(R.id.edt_type)))
        // the student finds it in the calendar
        val events = api("student/get_student_timetable", asha["vAuthToken"].asString, "date" to ymd).getAsJsonArray("data")
        assertTrue(events.toString(), events.any { it.asJsonObject["title"].asString == "Class test" && it.asJsonObject["date"].asString == ymd })
    }

    @Test
    fun aTutorWithoutClassroomsTapsTheClassField() {
        signInTutor()
        val home = dashboard("true")
        waitUntil { home.current() is InstitutionFragment }
        tap(home.findViewById(R.id.ll_student_cal))
        val post = home.current() as PostStCalendarFragment
        // This toast shows that the empty classroom list has loaded.
        waitUntil { toast() == "No classrooms found" }                   // the tutor's (empty) class list is in

        tap(home.view(R.id.edt_class_room))

        // With no classrooms, tapping the field neither changes the screen nor fills the field.
        assertTrue(home.current() === post)
        assertEquals("", text(home.view(R.id.edt_class_room)))
    }
}
