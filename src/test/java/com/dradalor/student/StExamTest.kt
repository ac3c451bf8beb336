/*
 * Tests the student exam screen reached by the dashboard's "exam" route. It covers subscribing to
 * listed exams, downloading or buying syllabi from the store, adding an own exam and uploading
 * syllabus files. exams opens the route and waits for both the exam list and the store, and
 * pickFile feeds a file back through the picker's result. Each test signs in, calls exams, then
 * switches sections with the radio buttons. Outcomes are checked through toasts, rows, files
 * written to storage and the API's records.
 */
package com.dradalor.student

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dradalor.R
import com.dradalor.stub.backend.BackendStub
import com.dradalor.ui.student.ViewUploadFileActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_exam.StExamFragment
import com.dradalor.ui.student.subscription.SubscribePlanActivity
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The exam list and subscribing, the syllabus store, an own exam and a syllabus upload, the upload history. */
class StExamTest : StudentScreenTest() {

    /** The dashboard's "exam" route, once the exam list and the store are in. */
    private fun exams(): StDashboardActivity {
        val home = open("exam").get()
        assertTrue(home.current() is StExamFragment)
        // Both lists must have rows, because the tests index rows in each without waiting again.
        waitUntil { count(home.view(R.id.rv_exam_list)) > 0 && count(home.view(R.id.rv_syllabus)) > 0 }
        return home
    }

    /** Picks [name] (a small file on the device) through the file picker, as the user would. */
    private fun pickFile(home: StDashboardActivity, name: String) {
        // Granted first, so tapping choose opens the picker instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(home.view(R.id.ll_choose_file))
        // The picker is only recorded, not run; its result is delivered by hand below.
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(NormalFilePickActivity::class.java.name, pick.intent.component!!.className)
        // A real file is written, since the screen works with the picked file's absolute path.
        val file = File(home.filesDir, name).apply { writeText("Chapter 1\nChapter 2") }
        // The picked files go back under the "ResultPickFILE" extra, as a list of NormalFile.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("ResultPickFILE", arrayListOf(NormalFile(file.absolutePath))))
        // Lets the result handling and the list update finish before callers count rows.
        idle()
    }


    @Test
    fun subscribeAndUnsubscribeAnExam() {
        signInStudent()
        val home = exams()
        val rv = home.view(R.id.rv_exam_list) as RecyclerView
        // Three exams are listed, and the first, NTSE, starts unsubscribed.
        assertEquals(3, count(rv))
        assertEquals("NTSE", row(rv, 0).findViewById<TextView>(R.id.tv_exam_name).text.toString())
        assertTrue(row(rv, 0).findViewById<View>(R.id.btn_subscribe).isShown)
        tap(row(rv, 0).findViewById(R.id.btn_subscribe))
        waitUntil { latestToast() == "Subscribed successfully" }
        waitUntil { row(rv, 0).findViewById<View>(R.id.btn_unsubscribe).isShown }
        // The API's first exam reflects the subscription; unsubscribing below puts it back to "0".
        assertEquals("1", api("user/get_all_exam_list", token).getAsJsonArray("data")[0].asJsonObject["is_subscribe"].asString)
        tap(row(rv, 0).findViewById(R.id.btn_unsubscribe))
        waitUntil { latestToast() == "Unsubscribed successfully" }
        assertEquals("0", api("user/get_all_exam_list", token).getAsJsonArray("data")[0].asJsonObject["is_subscribe"].asString)
    }

    @Test
    fun freeSyllabusIsDownloaded() {
        signInStudent()
        val home = exams()
        tap(home.view(R.id.rb_syllabus))
        val rv = home.view(R.id.rv_syllabus) as RecyclerView
        assertEquals(3, count(rv))
        assertEquals("Mathematics - Class 10", row(rv, 0).findViewById<TextView>(R.id.tv_file_name1).text.toString())
        tap(row(rv, 0).findViewById(R.id.img_download))
        waitUntil { latestToast()?.endsWith("downloaded") == true }
        // The toast names the saved file, so stripping " downloaded" gives its name in the folder
        // the code opens under external storage.
        val saved = File(Environment.getExternalStorageDirectory(), "DradaLor/" + latestToast()!!.removeSuffix(" downloaded"))
        // A file starting with the "%PDF" header shows a PDF document was written.
        assertTrue(saved.readText().startsWith("%PDF"))
    }

    @Test
    fun paidSyllabusWithoutCoinsOpensTheCoinShop() {
        signInStudent()
        val home = exams()
        val rv = home.view(R.id.rv_syllabus) as RecyclerView
        // Row 1 costs 50 coins and shows no download icon until it is bought.
        val paid = row(rv, 1)
        assertEquals("50", paid.findViewById<TextView>(R.id.tv_coins).text.toString())
        assertFalse(paid.findViewById<View>(R.id.img_download).isShown)
        tap(paid.findViewById(R.id.ll_coin))
        // With no coins the screen says so and opens the coin shop with the route and the price as
        // extras.
        waitUntil { latestToast() == "Not enough coins" }
        val shop = shadowOf(home).nextStartedActivity
        assertEquals(SubscribePlanActivity::class.java.name, shop.component!!.className)
        assertEquals("exam", shop.getStringExtra("is_show"))
        assertEquals("50", shop.getStringExtra("coin"))
    }

    @Test
    fun paidSyllabusIsBoughtWithCoins() {
        signInStudent()
        BackendStub.paymentsVerify = true
        // Buys 100 coins through the API first, so the purchase made in the UI can be paid.
        val order = api("user/create_order", token, "amount" to "100", "coin" to "100", "type" to "coin").getAsJsonObject("data")["id"].asString
        api("user/verify_order", token, "order_id" to order, "payment_id" to "pay_1", "amount" to "100", "type" to "coin")
        assertEquals("100", api("student/get_my_coins", token).getAsJsonObject("data")["coins"].asString)
        val home = exams()
        tap(home.view(R.id.rb_syllabus))
        val english = row(home.view(R.id.rv_syllabus) as RecyclerView, 2)
        assertEquals("English Grammar", english.findViewById<TextView>(R.id.tv_file_name1).text.toString())
        tap(english.findViewById(R.id.cv_exam))
        // Waits past the start toast for the toast that reports the result.
        waitUntil { latestToast() != null && latestToast() != "File Download Start" }
        assertTrue(latestToast()!!.endsWith("Grammar.pdf downloaded"))
        // 100 − 70 = 30 coins were spent on English Grammar.
        assertEquals("70", api("student/get_my_coins", token).getAsJsonObject("data")["coins"].asString)
        // the store now shows it as bought
        waitUntil { row(home.view(R.id.rv_syllabus) as RecyclerView, 2).findViewById<View>(R.id.img_download).isShown }
    }

    @Test
    fun addAnOwnExamWithItsSyllabus() {
        signInStudent()
        val home = exams()
        tap(home.view(R.id.rb_add_exam))
        home.type(R.id.edt_exam_name, "Half yearly Maths")
        home.type(R.id.edt_exam_date, "2024-09-20")
        home.type(R.id.edt_subject, "Maths")
        home.type(R.id.edt_topic, "Algebra")
        pickFile(home, "algebra.pdf")
        // The picked file is listed before the exam is submitted.
        assertEquals(1, count(home.view(R.id.rv_file)))
        tap(home.view(R.id.btn_add_exam))
        waitUntil { latestToast() == "Exam added successfully" }
        val own = api("student/get_student_own_exam_list", token).getAsJsonArray("data")[0].asJsonObject
        assertEquals("Half yearly Maths", own["exam_name"].asString)
        assertEquals("2024-09-20", own["exam_date"].asString)
        // The saved syllabus path ends in the picked file's name.
        assertTrue(own["syllabus"].asString.endsWith("algebra.pdf"))
        // A successful add clears the form.
        assertEquals("", (home.view(R.id.edt_exam_name) as TextView).text.toString())
    }

    @Test
    fun anExamNeedsAName() {
        signInStudent()
        val home = exams()
        tap(home.view(R.id.rb_add_exam))
        // Only the date is filled, so the missing name is refused.
        home.type(R.id.edt_exam_date, "2024-09-20")
        tap(home.view(R.id.btn_add_exam))
        assertEquals(home.getString(R.string.error_exam_name), latestToast())
        // Nothing is created by the refused add.
        assertEquals(0, api("student/get_student_own_exam_list", token).getAsJsonArray("data").size())
    }

    @Test
    fun uploadNeedsAFile() {
        signInStudent()
        val home = exams()
        tap(home.view(R.id.btn_upload_syllabus))
        // With no file picked the upload is refused.
        assertEquals(home.getString(R.string.error_select_file), latestToast())
    }

    @Test
    fun closingAPickedFileTakesItOffTheList() {
        signInStudent()
        val home = exams()
        tap(home.view(R.id.rb_add_exam))
        pickFile(home, "physics.pdf")
        val rv = home.view(R.id.rv_file) as RecyclerView
        tap(row(rv, 0).findViewById(R.id.img_close))
        // Closing removes the row at once.
        assertEquals(0, count(rv))
        // the file picked next stays listed
        pickFile(home, "chemistry.pdf")
        assertEquals(1, count(rv))
        assertEquals("chemistry.pdf", row(rv, 0).findViewById<TextView>(R.id.tv_file_name).text.toString())
    }

    @Test
    fun uploadedSyllabusIsInTheHistoryAndOpens() {
        signInStudent()
        val home = exams()
        tap(home.view(R.id.rb_add_exam))
        pickFile(home, "physics.pdf")
        tap(home.view(R.id.btn_upload_syllabus))
        waitUntil { latestToast() == "Syllabus uploaded successfully" }
        pickFile(home, "chemistry.pdf")
        tap(home.view(R.id.btn_upload_syllabus))
        // Both uploads reach the history, and the next checks show the newest first.
        waitUntil { count(home.view(R.id.rv_syllabus_history)) == 2 }
        tap(home.view(R.id.rb_history))
        val rv = home.view(R.id.rv_syllabus_history) as RecyclerView
        assertEquals("chemistry.pdf", row(rv, 0).findViewById<TextView>(R.id.tv_file_name).text.toString())
        // Opening a history row starts ViewUploadFileActivity with the file's url as an extra.
        tap(row(rv, 0).findViewById(R.id.cv_file))
        val open = shadowOf(home).nextStartedActivity
        assertEquals(ViewUploadFileActivity::class.java.name, open.component!!.className)
        val url = open.getStringExtra("url")!!
        assertTrue(url.endsWith("chemistry.pdf"))
        val viewer = Robolectric.buildActivity(ViewUploadFileActivity::class.java, open).setup().get()
        // The viewer loads a fixed online document viewer address with the file URL encoded as its
        // url parameter.
        assertEquals("https://docs.google.com/viewerng/viewer?url=" + android.net.Uri.encode(url),
            shadowOf(viewer.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
    }
}
