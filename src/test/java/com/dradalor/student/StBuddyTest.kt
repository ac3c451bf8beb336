package com.dradalor.student

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dradalor.R
import com.dradalor.ui.student.buddy.BuddyFragment
import com.dradalor.ui.student.chat_details.ChatDetailsActivity
import com.dradalor.ui.student.create_buddy.CreateBuddyActivity
import com.dradalor.ui.student.group_info.GroupInfoActivity
import com.dradalor.ui.student.member_list.MemeberListActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.view_file.ViewFileActivity
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** Buddy groups, their chat (with its attachments), group info, members. */
class StBuddyTest : StudentScreenTest() {

    /**
     * The classmate's auth token, used to act as them through api(). It is lateinit and only set
     * in students(), so every test must call students() before anything reads it.
     */
    private lateinit var friend: String
    /**
     * The classmate's user id, which group() always adds as a member of the groups it creates.
     */
    private lateinit var friendId: String

    /** The student, a classmate (9876500002) and a third student (9876500003) who is in no group. */
    private fun students() {
        // newUser's reply carries both the vAuthToken and the id that the two fields keep.
        val f = newUser("Kiran Das", "9876500002", "student")
        friend = f["vAuthToken"].asString
        friendId = f["id"].asString
        // Only the account is needed. addAMemberByMobile later finds this student by the mobile
        // number alone.
        newUser("Meena Iyer", "9876500003", "student")
        signInStudent()
    }

    /** A group made by [by] with the classmate in it; gives its id. */
    private fun group(name: String, upload: String = "1", by: String = token, invite: String = "0"): String =
        api("student/create_buddygroup", by, "group_name" to name, "description" to "$name revision", "invite_status" to invite,
            "upload_status" to upload, "users[]" to friendId, "users[]" to userId).getAsJsonObject("data")["group_id"].asString


    /** The buddy list (the dashboard's "chat" route), once loaded. */
    private fun buddies(): StDashboardActivity {
        // The route string "chat" must make the dashboard show BuddyFragment, which the next line
        // asserts.
        val home = open("chat").get()
        assertTrue(home.current() is BuddyFragment)
        // This waits for at least one row, so callers must have created a group first or the wait
        // cannot succeed.
        waitUntil { count(home.view(R.id.rv_buddy)) > 0 }
        return home
    }

    /** Opens the chat of row [i] of the buddy list, as a tap does. */
    private fun chat(home: StDashboardActivity, i: Int): ChatDetailsActivity {
        // The tap only records a start intent on the dashboard. The chat screen is then built from
        // that intent so it gets the same extras the app passed.
        tap(row(home.view(R.id.rv_buddy) as RecyclerView, i).findViewById(R.id.cs_chat))
        val start = shadowOf(home).nextStartedActivity
        assertEquals(ChatDetailsActivity::class.java.name, start.component!!.className)
        val screen = Robolectric.buildActivity(ChatDetailsActivity::class.java, start).setup().get()
        // The chat counts as ready when it has messages or when its empty layout is shown. The
        // second case covers a group with no messages yet, as in anEmptyMessageIsNotSent.
        waitUntil { count(screen.findViewById(R.id.rv_msg)) > 0 || screen.findViewById<View>(R.id.cs_chat_details).isShown }
        return screen
    }

    private fun ChatDetailsActivity.messages() = findViewById<RecyclerView>(R.id.rv_msg)

    /**
     * Opens group info directly with the group id through the screen's own getStartIntent, without
     * going through the chat header. It then waits until the cl_grp layout is shown, which marks
     * the loaded state.
     */
    private fun groupInfo(id: String): GroupInfoActivity {
        val screen = Robolectric.buildActivity(GroupInfoActivity::class.java,
            GroupInfoActivity.getStartIntent(RuntimeEnvironment.getApplication(), id)).setup().get()
        waitUntil { screen.findViewById<View>(R.id.cl_grp).isShown }
        return screen
    }

    /**
     * A row shows the group name in one of two views depending on whether the group has a message.
     * This reads whichever of the two is visible.
     */
    private fun name(row: View) = row.findViewById<TextView>(if (row.findViewById<View>(R.id.tv_grp_name).visibility == View.VISIBLE) R.id.tv_grp_name else R.id.tv_grp_name1).text.toString()

    @Test
    fun groupsAreListed() {
        students()
        group("Maths buddies")
        group("Physics buddies")
        // Only the Chemistry group gets a message, and it comes from the classmate. That makes its
        // row different from the other two.
        api("student/group_chat", friend, "group_id" to group("Chemistry buddies"), "message" to "Who has the notes?")
        val home = buddies()
        val rv = home.view(R.id.rv_buddy) as RecyclerView
        assertEquals(3, count(rv))
        // a group with no message yet shows its name alone (tv_grp_name1), one with a message shows it above the message
        val names = (0 until 3).map { name(row(rv, it)) }
        assertTrue(names.containsAll(listOf("Maths buddies", "Physics buddies", "Chemistry buddies")))
        val chem = (0 until 3).map { row(rv, it) }.single { name(it) == "Chemistry buddies" }
        assertEquals("Who has the notes?", chem.findViewById<TextView>(R.id.tv_desc).text.toString())
        // The classmate's single message is expected to give a count of "1" on that row.
        assertEquals("1", chem.findViewById<TextView>(R.id.tv_msg_count).text.toString())
    }

    @Test
    fun createAGroupWithAClassmate() {
        students()
        val home = open("chat").get()
        tap(home.view(R.id.img_create_grp))
        // The create-group option lives in a popup menu anchored to img_create_grp. The latest
        // popup's item is triggered by id.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.create_grp, 0)
        val start = shadowOf(home).nextStartedActivity
        assertEquals(CreateBuddyActivity::class.java.name, start.component!!.className)
        val screen = Robolectric.buildActivity(CreateBuddyActivity::class.java, start).setup().get()
        screen.findViewById<TextView>(R.id.edt_phone_no_buddy).text = "9876500002"
        tap(screen.findViewById(R.id.btn_add_user))
        // Adding the typed number must put exactly one entry in the member list before the group
        // can be created.
        waitUntil { count(screen.findViewById(R.id.rv_mobile)) == 1 }
        screen.findViewById<TextView>(R.id.edt_exam).text = "Board exam prep"
        screen.findViewById<TextView>(R.id.edt_grp_desc).text = "Daily doubts"
        tap(screen.findViewById(R.id.ll_public))
        tap(screen.findViewById(R.id.ll_admin_upload))
        tap(screen.findViewById(R.id.btn_create_grp))
        // The screen finishes on success. The assertion after it expects a dashboard start with
        // IS_SHOW set to "chat".
        waitUntil { screen.isFinishing }
        assertEquals("chat", shadowOf(screen).nextStartedActivity.getStringExtra(StDashboardActivity.IS_SHOW))
        // The group is checked from the classmate's side, which proves the added number became a
        // member.
        val made = api("student/get_student_groups", friend).getAsJsonArray("data")
        assertEquals(1, made.size())
        assertEquals("Board exam prep", made[0].asJsonObject["group_name"].asString)
    }

    @Test
    fun aGroupNeedsAName() {
        students()
        // The activity is built with no intent, and the name field is left empty.
        val screen = Robolectric.buildActivity(CreateBuddyActivity::class.java).setup().get()
        screen.findViewById<TextView>(R.id.edt_grp_desc).text = "Daily doubts"
        tap(screen.findViewById(R.id.btn_create_grp))
        assertEquals(screen.getString(R.string.error_grp_name), latestToast())
        assertEquals(412, api("student/get_student_groups", token)["status"].asInt)
    }

    @Test
    fun chatSendAndLiveRefresh() {
        students()
        val id = group("Maths buddies")
        // The message is seeded before the chat opens, so the thread starts with one received row.
        api("student/group_chat", friend, "group_id" to id, "message" to "Hi all")
        val screen = chat(buddies(), 0)
        assertEquals("Maths buddies", screen.findViewById<TextView>(R.id.tv_group_name).text.toString())
        assertEquals(1, count(screen.messages()))
        assertEquals("Kiran Das", row(screen.messages(), 0).findViewById<TextView>(R.id.tv_receiver_name).text.toString())
        screen.findViewById<TextView>(R.id.edt_msg).text = "Hello Kiran"
        tap(screen.findViewById(R.id.img_send))
        waitUntil { count(screen.messages()) == 2 }
        // The input field must be cleared after a successful send.
        assertEquals("", screen.findViewById<TextView>(R.id.edt_msg).text.toString())
        // a new message of the classmate comes in: the push service's "chat" broadcast refreshes the thread
        api("student/group_chat", friend, "group_id" to id, "message" to "See you at 5")
        // This broadcast imitates the push service: a local "chat" intent whose data map holds the
        // group_id makes the open thread reload from the backend.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(Intent("chat").putExtra("data", hashMapOf("group_id" to id)))
        waitUntil { count(screen.messages()) == 3 }
        // The backend order, read as the classmate, must match send order across both users.
        val texts = api("student/get_group_chat", friend, "group_id" to id).getAsJsonObject("data").getAsJsonArray("chat").map { it.asJsonObject["message"].asString }
        assertEquals(listOf("Hi all", "Hello Kiran", "See you at 5"), texts)
    }

    @Test
    fun anEmptyMessageIsNotSent() {
        students()
        val id = group("Maths buddies")
        val screen = chat(buddies(), 0)
        // Sending with an empty field must only show the error toast and store nothing.
        tap(screen.findViewById(R.id.img_send))
        assertEquals(screen.getString(R.string.error_msg), latestToast())
        assertEquals(0, api("student/get_group_chat", token, "group_id" to id).getAsJsonObject("data").getAsJsonArray("chat").size())
    }

    @Test
    fun sendAFileAndAnImageThenViewThem() {
        students()
        val id = group("Maths buddies")
        val screen = chat(buddies(), 0)
        assertTrue(screen.findViewById<View>(R.id.img_attach).isShown)
        // The permissions are granted first so that the attachment choices can open their pickers.
        shadowOf(screen.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
        // a file
        tap(screen.findViewById(R.id.img_attach))
        // The PDF choice starts the file picker for a result. Its reply is faked below with a
        // ResultPickFILE list holding one NormalFile.
        tap(latestDialog().findViewById(R.id.ll_pdf))
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(NormalFilePickActivity::class.java.name, pick.intent.component!!.className)
        val notes = File(screen.filesDir, "notes.pdf").apply { writeText("%PDF-1.4 notes") }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("ResultPickFILE", arrayListOf(NormalFile(notes.absolutePath))))
        waitUntil { count(screen.messages()) == 1 }
        // an image
        tap(screen.findViewById(R.id.img_attach))
        tap(latestDialog().findViewById(R.id.ll_img))
        val gallery = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        // The picked image is a small file in filesDir, returned to the screen as the result's
        // data Uri.
        val photo = File(screen.filesDir, "board.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47)) }
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitUntil { count(screen.messages()) == 2 }
        val chats = api("student/get_group_chat", token, "group_id" to id).getAsJsonObject("data").getAsJsonArray("chat").map { it.asJsonObject }
        // Each upload must be stored with its own type, in the order sent.
        assertEquals(listOf("file", "image"), chats.map { it["type"].asString })
        // the next plain text goes as text
        screen.findViewById<TextView>(R.id.edt_msg).text = "See the notes"
        tap(screen.findViewById(R.id.img_send))
        waitUntil { count(screen.messages()) == 3 }
        // Index 2 is the third message, sent after the attachments. It must not inherit the
        // attachment's type.
        assertEquals("text", api("student/get_group_chat", token, "group_id" to id).getAsJsonObject("data").getAsJsonArray("chat")[2].asJsonObject["type"].asString)
        // tap the file (the first message) to view it
        tap(row(screen.messages(), 0).findViewById(R.id.ll_sender_file))
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(ViewFileActivity::class.java.name, view.component!!.className)
        val viewer = Robolectric.buildActivity(ViewFileActivity::class.java, view).setup().get()
        // The viewer must load the stored document URL, encoded, through the Google Docs viewer
        // page.
        assertEquals("https://docs.google.com/viewerng/viewer?url=" + Uri.encode(chats[0]["document"].asString),
            shadowOf(viewer.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun groupInfoFromTheChatHeader() {
        students()
        group("Maths buddies")
        val screen = chat(buddies(), 0)
        tap(screen.findViewById(R.id.ll_grp))
        val start = shadowOf(screen).nextStartedActivity
        assertEquals(GroupInfoActivity::class.java.name, start.component!!.className)
        val info = Robolectric.buildActivity(GroupInfoActivity::class.java, start).setup().get()
        waitUntil { info.findViewById<View>(R.id.cl_grp).isShown }
        assertEquals("Maths buddies revision", info.findViewById<TextView>(R.id.tv_grp_description).text.toString())
        // The two participants are the student and the classmate that group() adds.
        assertEquals("2 Participants", info.findViewById<TextView>(R.id.tv_total_user).text.toString())
        assertEquals(2, count(info.findViewById(R.id.rv_grp)))
    }

    @Test
    fun exitAGroup() {
        students()
        // The classmate creates the group, so the student is a plain member here.
        val id = group("Maths buddies", by = friend)
        val info = groupInfo(id)
        tap(info.findViewById(R.id.cvExitGroup))
        val confirm = latestDialog()
        assertEquals(info.getString(R.string.exit_grp_desc), confirm.findViewById<TextView>(R.id.tvMessage).text.toString())
        tap(confirm.findViewById(R.id.tvYes))
        waitUntil { info.isFinishing }
        assertEquals("chat", shadowOf(info).nextStartedActivity.getStringExtra(StDashboardActivity.IS_SHOW))
        // After exiting, the student has no groups, which gives status 412, while the classmate
        // still has the one group.
        assertEquals(412, api("student/get_student_groups", token)["status"].asInt)
        assertEquals(1, api("student/get_student_groups", friend).getAsJsonArray("data").size())
    }

    @Test
    fun adminRemovesAMember() {
        students()
        val id = group("Maths buddies")
        val info = groupInfo(id)
        val rv = info.findViewById<RecyclerView>(R.id.rv_grp)
        // The classmate's row is found by name because member order is not assumed.
        val kiran = (0 until 2).map { row(rv, it) }.single { it.findViewById<TextView>(R.id.tvUserName).text.toString() == "Kiran Das" }
        // A long click on the row's cs_grp view asks to remove that member. idle() runs the posted
        // work so the dialog appears.
        kiran.findViewById<View>(R.id.cs_grp).performLongClick(); idle()
        val confirm = latestDialog()
        assertEquals("Remove Kiran Das from the conversation?", confirm.findViewById<TextView>(R.id.tvMessage).text.toString())
        tap(confirm.findViewById(R.id.tvYes))
        // The participant count text drops to 1 once the removal has been applied.
        waitUntil { info.findViewById<TextView>(R.id.tv_total_user).text.toString() == "1 Participants" }
        assertEquals(412, api("student/get_student_groups", friend)["status"].asInt)
    }

    @Test
    fun aMemberCannotRemoveOthers() {
        students()
        val id = group("Maths buddies", by = friend) // Kiran is the admin
        val info = groupInfo(id)
        val rv = info.findViewById<RecyclerView>(R.id.rv_grp)
        (0 until 2).forEach { row(rv, it).findViewById<View>(R.id.cs_grp).performLongClick() }
        idle()
        // only the admin invites in this group: no "Add members" for a member
        assertTrue(!info.findViewById<View>(R.id.ll_add_member).isShown)
        // None of those long clicks may leave a confirmation dialog (one with tvYes) showing.
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.tvYes) != null && it.isShowing })
    }

    @Test
    fun addAMemberByMobile() {
        students()
        val id = group("Maths buddies")
        val info = groupInfo(id)
        assertTrue(info.findViewById<View>(R.id.ll_add_member).isShown)
        tap(info.findViewById(R.id.ll_add_member))
        val start = shadowOf(info).nextStartedActivity
        assertEquals(MemeberListActivity::class.java.name, start.component!!.className)
        val members = Robolectric.buildActivity(MemeberListActivity::class.java, start).setup().get()
        // Typing the third student's mobile number triggers a search, whose result appears in
        // searchView.
        members.findViewById<TextView>(R.id.edt_search_member).text = "9876500003"
        waitUntil { members.findViewById<View>(R.id.searchView).isShown }
        assertEquals("Meena Iyer", members.findViewById<TextView>(R.id.txtUserName).text.toString())
        // The checkbox is set directly rather than tapped, and idle() lets its change listener run
        // before sending.
        members.findViewById<android.widget.CheckBox>(R.id.chkMember).isChecked = true
        idle()
        tap(members.findViewById(R.id.btnSend))
        // Sending returns to group info once the add succeeds, so the test waits for that start.
        waitUntil { shadowOf(members).peekNextStartedActivity() != null }
        assertEquals(GroupInfoActivity::class.java.name, shadowOf(members).nextStartedActivity.component!!.className)
        val users = api("student/group_info", token, "group_id" to id).getAsJsonObject("data").getAsJsonArray("group_users")
        // The three members are the student, the classmate and the newly added third student.
        assertEquals(3, users.size())
    }
}
