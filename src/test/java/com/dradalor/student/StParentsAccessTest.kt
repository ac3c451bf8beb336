/*
 * Exercises the screens where a student grants each linked parent yes/no access to the to-do list,
 * calendar, classroom and coin: the drawer's TutorFragment, AddParentsActivity and
 * EditAddParentActivity. Each screen lists the parents in a RecyclerView. Tapping a row's
 * ll_parents area expands that row to show its yes/no boxes. Submit either names the first missing
 * choice in a toast or saves the choices and closes. Results are read back from the server with
 * access(), and this is where the tests show whether a choice made on one row ends up on another
 * parent.
 */
package com.dradalor.student

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.ui.student.add_parents.AddParentsActivity
import com.dradalor.ui.student.edit_add_paremt.EditAddParentActivity
import com.dradalor.ui.student.tutor_page.TutorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The student sets and edits what each linked parent may see. */
class StParentsAccessTest : StAccountTest() {

    /**
     * single throws unless exactly one parent has the id, so a duplicate or absent parent fails
     * here.
     */
    private fun access(parentId: String) = api("user/get_parents_with_access", token).getAsJsonArray("data")
        .map { it.asJsonObject }.single { it["id"].asString == parentId }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tv_parents_name).text.toString()

    /** Three choices on the first parent's row, then one on the second parent's. */
    private fun chooseOnBothRows(rv: RecyclerView) {
        // Row 0 gets to-do, calendar and classroom but no coin; row 1 gets only coin "no". Neither
        // parent is complete alone, so a complete set could only come from mixing the two rows.
        press(row(rv, 0).findViewById(R.id.ll_parents))
        listOf(R.id.chk_to_do_list_yes, R.id.chk_calendar_yes, R.id.chk_classroom_yes).forEach { press(row(rv, 0).findViewById(it)) }
        press(row(rv, 1).findViewById(R.id.ll_parents))
        press(row(rv, 1).findViewById(R.id.chk_coin_no))
    }

    @Test
    fun parentsAccessFromTheDrawerListsTheParentsAndAsksForEachChoice() {
        signIn()
        val ravi = linkedParent("Ravi Rao", "9876500011")
        linkedParent("Meena Rao", "9876500012")
        val home = open("true").get()
        press(home.findViewById(R.id.ll_parents_access))
        assertTrue(home.current() is TutorFragment)
        val rv = home.view(R.id.rv_tutor) as RecyclerView
        waitUntil { count(rv) == 2 }
        // Rows keep the order the parents were linked in, and the letter shown is the initial of
        // the name.
        assertEquals(listOf("Ravi Rao", "Meena Rao"), (0..1).map { name(row(rv, it)) })
        assertEquals("R", row(rv, 0).findViewById<TextView>(R.id.tv_first_letter).text.toString())

        // tapping a parent opens its yes/no choices
        press(row(rv, 0).findViewById(R.id.ll_parents))
        // Only the tapped row expands.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.cv_option).visibility)
        assertEquals(View.GONE, row(rv, 1).findViewById<View>(R.id.cv_option).visibility)

        // submit before choosing: the first missing choice is named and nothing is sent
        press(home.view(R.id.btn_submit))
        assertEquals("Select to do list status", latestToast())
        // The empty string shows that nothing was stored for Ravi's to-do access.
        assertEquals("", access(ravi)["to_do_list"].asString)
    }

    @Test
    fun choicesMadeForOneParentAreNotSentForAnother() {
        signIn()
        linkedParent("Ravi Rao", "9876500011")
        val meena = linkedParent("Meena Rao", "9876500012")
        val home = open("true").get()
        press(home.findViewById(R.id.ll_parents_access))
        val rv = home.view(R.id.rv_tutor) as RecyclerView
        waitUntil { count(rv) == 2 }
        chooseOnBothRows(rv)
        press(home.view(R.id.btn_submit))
        // Row 0's to-do box was ticked, but Meena on row 1 has none. Submit is therefore refused
        // with the same toast, and nothing is saved for her.
        assertEquals("Select to do list status", latestToast())
        assertEquals("", access(meena)["to_do_list"].asString)
    }

    @Test
    fun tutorFragmentNamesTheNextMissingChoice() {
        signIn()
        val ravi = linkedParent("Ravi Rao", "9876500011")
        val home = open("true").get()
        press(home.findViewById(R.id.ll_parents_access))
        val page = home.current() as TutorFragment
        // the row callbacks as the yes/no boxes report them
        page.onToDoClick(0, "yes", ravi)
        page.onCalendarClick(0, "no", ravi)
        press(home.view(R.id.btn_submit))
        // With to-do and calendar set, the next unset choice, classroom, is named.
        assertEquals("Select classroom status", latestToast())
        page.onClassroom(0, "yes", ravi)
        page.onCoin(0, "no", ravi)
        press(home.view(R.id.btn_submit))
        // Once all four are set, submit saves them, starts a screen with is_show "true" and
        // finishes the dashboard.
        waitUntil { home.isFinishing }
        assertEquals("true", shadowOf(home).nextStartedActivity.getStringExtra("is_show"))
        val a = access(ravi)
        assertEquals(listOf("yes", "no", "yes", "no"), listOf("to_do_list", "celender", "classroom", "coin").map { a[it].asString })
    }

    @Test
    fun addParentsScreenListsTheParents() {
        signIn()
        linkedParent("Ravi Rao", "9876500011")
        val meena = linkedParent("Meena Rao", "9876500012")
        open("true") // the app reaches it from the dashboard's notifications, after accepting a parent
        // Built without an intent, the screen still lists both linked parents.
        val screen = Robolectric.buildActivity(AddParentsActivity::class.java).setup().get()
        idle()
        val rv = screen.findViewById<RecyclerView>(R.id.rv_tutor)
        waitUntil { count(rv) == 2 }
        // With parents present, submit is shown and the empty-state view is hidden.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_submit).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_no_data_tutor).visibility)
        // The edit icon opens EditAddParentActivity.
        press(screen.findViewById(R.id.img_edit))
        assertEquals(EditAddParentActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // choices made on one parent's row are not sent for the next parent
        chooseOnBothRows(rv)
        press(screen.findViewById(R.id.btn_submit))
        // Unlike TutorFragment, this screen accepts the incomplete choices and closes.
        waitUntil { screen.isFinishing }
        val m = access(meena)
        // Meena keeps only her own coin "no"; row 0's three yes picks did not reach her.
        assertEquals(listOf("", "", "", "no"), listOf("to_do_list", "celender", "classroom", "coin").map { m[it].asString })
    }

    @Test
    fun editAccessOfTheSecondParent() {
        signIn()
        // The third argument seeds the parent's access with "no", as the pre-ticked coin-no box
        // and Meena's untouched calendar and classroom values show.
        val ravi = linkedParent("Ravi Rao", "9876500011", "no")
        val meena = linkedParent("Meena Rao", "9876500012", "no")
        val home = open("true").get()
        press(home.findViewById(R.id.ll_parents_access))
        waitUntil { count(home.view(R.id.rv_tutor)) == 2 }
        press(home.view(R.id.img_edit))
        val edit = follow<EditAddParentActivity>(home)
        val rv = edit.findViewById<RecyclerView>(R.id.rv_tutor)
        waitUntil { count(rv) == 2 }
        // the boxes come pre-filled from the server
        assertTrue(row(rv, 1).findViewById<CheckBox>(R.id.chk_coin_no).isChecked)

        // a choice made on the first parent's row first: it is not sent for the second
        press(row(rv, 0).findViewById(R.id.ll_parents))
        press(row(rv, 0).findViewById(R.id.chk_calendar_yes))
        press(row(rv, 1).findViewById(R.id.ll_parents))
        val r = row(rv, 1)
        assertEquals(View.VISIBLE, r.findViewById<View>(R.id.cv_option).visibility)
        press(r.findViewById(R.id.chk_to_do_list_yes))
        press(r.findViewById(R.id.chk_coin_yes))
        // Ticking coin yes clears coin no, so each pair holds one choice.
        assertFalse(r.findViewById<CheckBox>(R.id.chk_coin_no).isChecked)
        press(edit.findViewById(R.id.btn_submit))
        waitUntil { edit.isFinishing }

        val m = access(meena)
        // Meena gets her two new yes values over the seeded "no"s, and row 0's calendar yes is not
        // copied to her.
        assertEquals(listOf("yes", "no", "no", "yes"), listOf("to_do_list", "celender", "classroom", "coin").map { m[it].asString })
        // Ravi's to-do value is untouched by the edit of Meena's row.
        assertEquals("no", access(ravi)["to_do_list"].asString)
    }
}
