package com.dradalor.tutor

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import com.dradalor.R
import com.dradalor.stub.backend.BackendStub
import com.dradalor.stub.backend.Upload
import com.dradalor.ui.tutor.attendance.AttendanceActivity
import com.dradalor.ui.tutor.create_classroom.CreateClassFragment
import com.dradalor.ui.tutor.edit_classroom.EditClassFragment
import com.dradalor.ui.tutor.institution.InstitutionFragment
import com.dradalor.ui.tutor.preview_classroom.PreviewClassFragment
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** My classrooms and delete, create, edit and its options, preview, share, download. */
class ClassroomTest : TutorTest() {

    /**
     * Waits for InstitutionFragment, so later view lookups never hit a dashboard still loading.
     */
    private fun home(): TutorDashboardActivity {
        val home = dashboard("true")
        waitUntil { home.current() is InstitutionFragment }
        return home
    }

    private fun members(classId: Any?) = BackendStub.db.members.filter { it["class_id"] == classId }.map { it["student_id"] }

    @Test
    fun myClassroomsListAndDelete() {
        signInTutor()
        classroom("Algebra I", "Mathematics")
        classroom("Optics", "Physics")
        val home = home()
        waitUntil { count(home.view(R.id.rv_classroom)) == 2 }
        // Rows follow creation order, so Optics is row 1.
        assertEquals("Optics", text(row(home.view(R.id.rv_classroom), 1).findViewById(R.id.tv_class_name)))

        tap(row(home.view(R.id.rv_classroom), 1).findViewById(R.id.img_delete))
        tap(dialog().findViewById(R.id.tvYes))

        waitUntil { count(home.view(R.id.rv_classroom)) == 1 }
        assertEquals(listOf("Algebra I"), classes().map { it["class_name"] })
    }

    @Test
    fun aFailedDeleteKeepsTheList() {
        signInTutor()
        classroom("Algebra I", "Mathematics")
        val optics = classroom("Optics", "Physics")
        val home = home()
        waitUntil { count(home.view(R.id.rv_classroom)) == 2 }
        // Deleting Optics through the API first makes the app's own delete of it fail on the
        // server.
        api("tutor/delete_classroom", token, "class_id" to optics)           // already deleted, e.g. on another device

        tap(row(home.view(R.id.rv_classroom), 1).findViewById(R.id.img_delete))
        tap(dialog().findViewById(R.id.tvYes))

        // Waits for either outcome, a toast or the list leaving the screen, so the asserts below
        // can tell a kept list from a reload.
        waitUntil { toast() != null || !home.view(R.id.rv_classroom).isShown }
        assertTrue(home.view(R.id.rv_classroom).isShown)
        assertEquals(2, count(home.view(R.id.rv_classroom)))
        assertEquals("Class not found", toast())
    }

    private fun createForm(): Pair<TutorDashboardActivity, CreateClassFragment> {
        signInTutor()
        val home = home()
        tap(home.view(R.id.img_add))
        val form = home.current() as CreateClassFragment
        // The form fetches a class token when it opens; a value starting with # shows it arrived
        // before any field is typed.
        waitUntil { text(home.view(R.id.edt_token)).startsWith("#") }
        home.view(R.id.edt_classroom_name).type("Algebra I")
        home.view(R.id.edt_link).type("https://meet.example/algebra")
        home.view(R.id.edt_desc).type("Linear equations and graphs")
        return home to form
    }

    @Test
    fun createAClassroomWithStudentsAndNotes() {
        student("Asha Rao", "9811111111")
        val bina = student("Bina Das", "9822222222")["id"].asString
        val chitra = student("Chitra Sen", "9833333333")["id"].asString
        val (home, _) = createForm()
        home.view(R.id.edt_subject).type("Mathematics")
        // Each number is looked up and added as a row; waiting for n rows keeps the next add from
        // racing the previous lookup.
        for ((phone, n) in listOf("9811111111" to 1, "9822222222" to 2, "9833333333" to 3)) {
            home.view(R.id.edt_phone_no).type(phone)
            tap(home.view(R.id.btn_add_no))
            waitUntil { count(home.view(R.id.rv_mobile)) == n }
        }
        assertEquals("Bina Das", text(row(home.view(R.id.rv_mobile), 1).findViewById(R.id.tv_user_name)))
        // the first number was a mistake: its row's close takes out that student alone
        tap(row(home.view(R.id.rv_mobile), 0).findViewById(R.id.img_close))
        assertEquals(listOf("Bina Das", "Chitra Sen"), (0..1).map { text(row(home.view(R.id.rv_mobile), it).findViewById(R.id.tv_user_name)) })
        // the notes file, picked in the file picker
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val notes = File(home.cacheDir, "algebra-notes.pdf").apply { writeText("%PDF-1.4 notes") }
        tap(home.view(R.id.ll_notes))
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(NormalFilePickActivity::class.java.name, pick.intent.component!!.className)
        // The picker returns its choice under ResultPickFILE as a list of NormalFile, and the form
        // shows only the file's name.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("ResultPickFILE", arrayListOf(NormalFile(notes.absolutePath))))
        idle()
        assertEquals("algebra-notes.pdf", text(home.view(R.id.edt_notes_upload)))

        tap(home.view(R.id.btn_add))

        // Saving returns to InstitutionFragment. The class keeps its subject and notes, and only
        // Bina and Chitra are members because Asha's row was closed.
        waitUntil { home.current() is InstitutionFragment }
        val created = classes().single()
        assertEquals("Mathematics", created["subject"])
        assertTrue(created["notes"].toString().endsWith("algebra-notes.pdf"))
        assertEquals(listOf(bina, chitra), members(created["id"]))
        assertEquals("Class created successfully", toast())
    }

    @Test
    fun createNeedsASubject() {
        val (home, form) = createForm()

        tap(home.view(R.id.btn_add))

        assertEquals("Please enter subject", toast())
        // Without a subject the save is refused, the same fragment instance stays on screen, and
        // no class is stored.
        assertTrue(home.current() === form)
        assertTrue(classes().isEmpty())
    }

    @Test
    fun editScreenDownloadsTheClassNotes() {
        signInTutor()
        val id = classroom("Algebra I", "Mathematics")
        // Attaches notes by editing the stored class directly, so the edit screen must read them
        // back from the API to show week2.pdf.
        classes().first { it["id"] == id }["notes"] = BackendStub.db.store(Upload("week2.pdf", "application/pdf", "%PDF-1.4 week 2".toByteArray()))
        val home = home()
        waitUntil { count(home.view(R.id.rv_classroom)) == 1 }
        tap(row(home.view(R.id.rv_classroom), 0).findViewById(R.id.img_edit))
        waitUntil { text(home.view(R.id.edt_notes)) == "week2.pdf" }
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(home.view(R.id.img_class_file_download))
        val saved = File(Environment.getExternalStorageDirectory(), "DradaLor/week2.pdf")
        // The download finishes out of view; a posted notification signals that the file under
        // external storage is written.
        waitUntil { shadowOf(home.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty() }
        assertEquals("%PDF-1.4 week 2", saved.readText())
    }

    @Test
    fun editAClassroomAndOpenItsOptions() {
        signInTutor()
        val id = classroom("Algebra I", "Mathematics")
        classroom("Optics", "Physics")
        val home = home()
        waitUntil { count(home.view(R.id.rv_classroom)) == 2 }
        tap(row(home.view(R.id.rv_classroom), 0).findViewById(R.id.img_edit))
        assertTrue(home.current() is EditClassFragment)
        waitUntil { text(home.view(R.id.edt_subject)) == "Mathematics" }
        // The edit screen lists two options for the class, and the first starts AttendanceActivity
        // with this class's id as class_id.
        assertEquals(2, count(home.view(R.id.rv_option)))

        tap(row(home.view(R.id.rv_option), 0).findViewById(R.id.cs_option))
        val attendance = nextScreen()
        assertEquals(AttendanceActivity::class.java.name, attendance.component!!.className)
        assertEquals(id, attendance.getStringExtra("class_id"))

        home.view(R.id.edt_subject).type("Algebra")
        home.view(R.id.edt_desc).type("Equations, inequalities and graphs")
        // Saving sends the edited subject and description, and the app returns to the classroom
        // list.
        tap(home.view(R.id.btn_save))

        waitUntil { home.current() is InstitutionFragment }
        val edited = classes().first { it["id"] == id }
        assertEquals("Algebra", edited["subject"])
        assertEquals("Equations, inequalities and graphs", edited["description"])
    }

    @Test
    fun previewShareAndDownloadTheNotes() {
        signInTutor()
        val id = classroom("Algebra I", "Mathematics")
        val notes = BackendStub.db.store(Upload("week1.pdf", "application/pdf", "%PDF-1.4 week 1".toByteArray()))
        classes().first { it["id"] == id }["notes"] = notes
        val home = home()
        waitUntil { count(home.view(R.id.rv_classroom)) == 1 }
        tap(row(home.view(R.id.rv_classroom), 0).findViewById(R.id.img_view))
        assertTrue(home.current() is PreviewClassFragment)
        waitUntil { text(home.view(R.id.tv_class_name)) == "Algebra I" }
        assertEquals("https://meet.example/Algebra I", text(home.view(R.id.tv_live_class_link)))
        assertEquals("week1.pdf", text(home.view(R.id.tv_file_name)))
        val token = classes().first()["token"].toString()
        assertEquals(token, text(home.view(R.id.tv_token_preview)))

        tap(home.view(R.id.btn_share_classroom))
        // Sharing starts a chooser, and the real share intent sits in its EXTRA_INTENT. That
        // intent's text carries the token plainly and the class id URL-encoded, where %3D is an
        // encoded '='.
        val share = nextScreen().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val shared = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared, shared.contains("class token=$token") && shared.contains("class_id%3D$id"))

        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(home.view(R.id.img_file_download))
        // The preview saves its download under LearningHub in external storage.
        val saved = File(Environment.getExternalStorageDirectory(), "LearningHub/week1.pdf")
        val notifications = shadowOf(home.getSystemService(NotificationManager::class.java))
        waitUntil { notifications.allNotifications.isNotEmpty() }
        assertEquals("%PDF-1.4 week 1", saved.readText())
        // The notification opens the downloaded file itself.
        val opens = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals("%PDF-1.4 week 1", home.contentResolver.openInputStream(opens.data!!)!!.reader().readText())
    }
}
