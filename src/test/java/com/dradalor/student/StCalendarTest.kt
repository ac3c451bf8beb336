/*
 * Drives the student calendar screen against seeded to-do tasks and checks one event's details
 * screen. Each test first calls seed, which signs the student in and posts two tasks dated in the
 * current month. It then calls calendar, which opens the dashboard on the "cal" route and waits
 * for the event list or its empty label. Seeding has to come first, because the list is loaded as
 * the screen opens.
 */
package com.dradalor.student

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dradalor.R
import com.dradalor.ui.student.st_calendar.StCalendarFragment
import com.dradalor.ui.student.st_event_details.EventDetailsActivity
import com.dradalor.ui.student.task_type.TaskTypeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

/** The student calendar (month events, add a task, timetable PDF) and an event's details. */
class StCalendarTest : StudentTest() {

    /**
     * Read once per test instance, so the seeded task dates and the month extra checked in
     * eventDetails refer to the same month.
     */
    private val today = Calendar.getInstance()
    /**
     * %1$tY and %1$tm give today's four-digit year and zero-padded month, while %2$d leaves the
     * day unpadded, so thisMonth(3) ends in "-3", not "-03".
     */
    private fun thisMonth(day: Int) = String.format("%1\$tY-%1\$tm-%2\$d", today, day)

    private fun seed() {
        signInStudent()
        api("student/add_to_do_list", token, "task_type" to "Revise optics", "date" to thisMonth(3), "status" to "To Do",
            "priority" to "imp_urgent", "description" to "Chapter 10", "time" to "17:30", "id" to "")
        api("student/add_to_do_list", token, "task_type" to "Science project", "date" to thisMonth(20), "status" to "Doing",
            "priority" to "notimp_noturgent", "description" to "Model of a cell", "time" to "10:00", "id" to "")
    }

    private fun calendar() = open("cal").get().also { home ->
        assertTrue(home.current() is StCalendarFragment)
        // Either outcome ends the wait, so an empty month does not hang here; each test then
        // asserts the row count itself.
        waitUntil { count(home.view(R.id.rv_events)) > 0 || home.view(R.id.tv_no_event).isShown }
    }

    @Test
    fun monthEventsAddTaskAndTimetable() {
        seed()
        val home = calendar()
        val rv = home.view(R.id.rv_events) as RecyclerView
        assertEquals(2, count(rv))
        // The day-3 task is expected in the first row, ahead of the day-20 one.
        assertTrue(row(rv, 0).findViewById<TextView>(R.id.tvTitle).text.toString().endsWith("Revise optics"))

        // the next month has no events
        click(home.view(R.id.img_next_month))
        // Both seeded tasks fall in the current month, so the next month can only show the empty
        // label.
        waitUntil { home.view(R.id.tv_no_event).isShown }
        click(home.view(R.id.img_prev_month))
        waitUntil { count(home.view(R.id.rv_events)) == 2 }

        click(home.view(R.id.btn_download_timetable))
        waitUntil { latestToast() == home.getString(R.string.timetable_downloaded) }
        val dir = RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS)!!
        val pdf = File(dir, "timetable.pdf")
        // ISO-8859-1 maps every byte to one char, so the binary PDF reads without decoding errors
        // and its header compares as text.
        assertTrue(pdf.readText(Charsets.ISO_8859_1).startsWith("%PDF"))

        click(home.view(R.id.btn_add_task))
        val task = home.current() as TaskTypeFragment
        // The add-task screen keeps the route it was opened from.
        assertEquals("cal", task.type)
    }

    @Test
    fun eventDetails() {
        seed()
        val home = calendar()
        // Row 1 is the day-20 "Science project" task, whose texts are checked on the details
        // screen.
        click(row(home.view(R.id.rv_events) as RecyclerView, 1).findViewById(R.id.ll_main))
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(EventDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals(String.format("%tm", today), intent.getStringExtra(EventDetailsActivity.CAL_MONTH))

        // The captured intent is replayed into a real activity, so the extras it carries decide
        // what the details screen loads.
        val details = Robolectric.buildActivity(EventDetailsActivity::class.java, intent).setup().get()
        waitUntil { details.findViewById<android.view.View>(R.id.sv_event_details).isShown }
        assertEquals("Science project", details.findViewById<TextView>(R.id.tv_class_title).text.toString())
        assertEquals("Model of a cell", details.findViewById<TextView>(R.id.tv_description).text.toString())
        assertEquals("Not Important, Not Urgent", details.findViewById<TextView>(R.id.tv_priority_cal).text.toString())
        click(details.findViewById(R.id.btn_ok))
        // OK only closes the screen.
        assertTrue(details.isFinishing)
    }
}
