package com.dradalor.tutor

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import com.dradalor.R
import com.dradalor.stub.backend.BackendStub
import com.dradalor.ui.tutor.attendance.AttendanceActivity
import com.dradalor.ui.tutor.preview_attendance.PreviewAttendanceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Take attendance, view an attendance record. */
class AttendanceTest : TutorTest() {

    /**
     * Set only by attendance(), so reading any of these three ids before it runs throws.
     */
    private lateinit var asha: String
    private lateinit var bina: String
    private lateinit var classId: String

    private fun attendance(): AttendanceActivity {
        asha = student("Asha Rao", "9811111111")["id"].asString
        bina = student("Bina Das", "9822222222")["id"].asString
        signInTutor()
        classId = classroom("Algebra I", "Mathematics", asha, bina)
        // as the classroom's "Class attendance" option starts it
        val screen = launch<AttendanceActivity>(AttendanceActivity.getStartIntent(ctx, classId, "Algebra I"))
        // The roster loads asynchronously; two rows means both members arrived, with Asha at row 0
        // and Bina at row 1.
        waitUntil { count(screen.findViewById(R.id.rv_student_list)) == 2 }
        return screen
    }

    /**
     * Treats the latest dialog as a TimePickerDialog, sets the time and presses its positive
     * button, as a user confirming the time would.
     */
    private fun pickTime(hour: Int, minute: Int) {
        (dialog() as TimePickerDialog).apply { updateTime(hour, minute); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()
    }

    @Test
    fun takeAttendance() {
        val screen = attendance()
        assertEquals("Algebra I", text(screen.findViewById(R.id.edt_classroom_name)))
        tap(screen.findViewById(R.id.edt_date))
        (dialog() as DatePickerDialog).apply { updateDate(2025, 2, 5); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()
        assertEquals("5-03-2025", text(screen.findViewById(R.id.edt_date)))
        tap(screen.findViewById(R.id.edt_time))
        pickTime(10, 30)
        screen.findViewById<android.widget.EditText>(R.id.edt_lecture_name).setText("Linear equations")
        // Bina is absent
        val binaRow = row(screen.findViewById(R.id.rv_student_list), 1)
        assertEquals("Bina Das", text(binaRow.findViewById(R.id.tv_user_name)))
        // Tapping a row's status opens a list dialog whose first entry is Absent; choosing it
        // changes that row only.
        tap(binaRow.findViewById(R.id.tv_status))
        val statuses = dialog().findViewById<android.view.View>(R.id.rvStd)
        assertEquals("Absent", text(row(statuses, 0).findViewById(R.id.tvTitle)))
        tap(row(statuses, 0).findViewById(R.id.ll_main))
        assertEquals("Absent", text(binaRow.findViewById(R.id.tv_status)))

        tap(screen.findViewById(R.id.btn_submit))

        waitUntil { BackendStub.db.attendance.size == 2 }
        val byStudent = BackendStub.db.attendance.associate { it["student_id"] to it["status"] }
        // Status is sent as "1" for present and "0" for absent. distinct() leaving one entry shows
        // both rows share a date, time and lecture.
        assertEquals(mapOf(asha to "1", bina to "0"), byStudent)
        assertEquals(listOf("2025-03-05 10:30 Linear equations"), BackendStub.db.attendance.map { "${it["date"]} ${it["time"]} ${it["lecture_name"]}" }.distinct())
        waitUntil { toast() == "Attendance saved successfully" }
    }

    private fun record(): PreviewAttendanceActivity {
        val screen = attendance()
        val today = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        // Stores a record for today through the API directly. users[] and attendence_status[] pair
        // up by order, so Asha gets 1 and Bina 0. The date uses the dd-MM-yyyy form the preview
        // screen fills in by default.
        api("tutor/add_attendence", token, "class_id" to classId, "date" to today, "time" to "10:30", "lecture_name" to "Linear equations",
            "users[]" to asha, "users[]" to bina, "attendence_status[]" to "1", "attendence_status[]" to "0")
        tap(screen.findViewById(R.id.btn_preview))
        val preview = launch<PreviewAttendanceActivity>(nextScreen())
        assertEquals(today, text(preview.findViewById(R.id.edt_date)))
        return preview
    }

    @Test
    fun viewAnAttendanceRecord() {
        val preview = record()
        tap(preview.findViewById(R.id.edt_attendance_time))
        // 10:30 matches the stored record's time, so the lookup finds both rows.
        pickTime(10, 30)

        tap(preview.findViewById(R.id.btn_submit_attendance))

        val list = preview.findViewById<android.view.View>(R.id.rv_attendance_list)
        waitUntil { count(list) == 2 }
        // The stored codes come back as Present and Absent, in the order the students were sent.
        assertEquals("Asha Rao Present", text(row(list, 0).findViewById(R.id.tv_user_name)) + " " + text(row(list, 0).findViewById(R.id.tv_status)))
        assertEquals("Bina Das Absent", text(row(list, 1).findViewById(R.id.tv_user_name)) + " " + text(row(list, 1).findViewById(R.id.tv_status)))
    }

    @Test
    fun viewingARecordNeedsATime() {
        val preview = record()

        // Without a picked time the lookup is refused with a toast, and the list stays empty.
        tap(preview.findViewById(R.id.btn_submit_attendance))

        assertEquals("Please select time", toast())
        assertTrue(count(preview.findViewById(R.id.rv_attendance_list)) == 0)
    }
}
