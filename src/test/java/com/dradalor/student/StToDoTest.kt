package com.dradalor.student

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.ui.edit_smart_goal.EditSmartGoalFragment
import com.dradalor.ui.student.edit_to_do.EditToDoFragment
import com.dradalor.ui.student.smart_goal.SmartGoalFragment
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.task_type.TaskTypeFragment
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The to-do and goals home, adding and editing a task, adding and editing a SMART goal. */
class StToDoTest : StudentTest() {

    /**
     * Computed when the test instance is made, which JUnit does once per test. Server dates are
     * compared to it with %tF, which formats as yyyy-MM-dd.
     */
    private val inTwoDays = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 2) }

    /**
     * Priority "imp_urgent" is shown on the row as "Important, Urgent".
     */
    private fun addToDo(type: String, date: String, description: String) =
        api("student/add_to_do_list", token, "task_type" to type, "date" to date, "status" to "To Do", "priority" to "imp_urgent",
            "description" to description, "time" to "17:30", "id" to "")

    private fun addGoal(dream: String, reward: String) =
        api("student/add_smart_goal", token, "dream" to dream, "reward" to reward, "achieve_date" to "2030-06-1", "time" to "09:00", "goal_id" to "0")

    /**
     * Both read the lists fresh from the server on each call, so polls see the latest state.
     */
    private fun todos(): List<JsonObject> = api("student/get_to_do_list", token).getAsJsonArray("data").map { it.asJsonObject }
    private fun goals(): List<JsonObject> = api("student/get_smart_goal", token).getAsJsonArray("data").map { it.asJsonObject }

    private fun home(): StDashboardActivity {
        val home = open("true").get()
        // The wait ends when either list has rows or ll_top is no longer shown. It therefore also
        // returns for a student with nothing saved, as addATask needs.
        waitUntil { count(home.view(R.id.rv_st_to_do_list)) + count(home.view(R.id.rv_goal)) > 0 || !home.view(R.id.ll_top).isShown }
        return home
    }

    /** Picks a date in the date picker the field opens. */
    private fun pickDate(field: android.view.View, c: Calendar) {
        click(field)
        val d = dialogOf<DatePickerDialog>()
        // Calendar.MONTH and updateDate both count months from 0, so no adjustment is needed.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        click(d.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    private fun pickTime(field: android.view.View, hour: Int, minute: Int) {
        click(field)
        val d = dialogOf<TimePickerDialog>()
        d.updateTime(hour, minute)
        click(d.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /** Picks row [i] of the dialog_std list the field opens. */
    private fun pickFromList(field: android.view.View, i: Int) {
        click(field)
        // For priority, row 2 is saved as "imp_noturgent"; for status, row 0 is "Done" and row 1
        // is "Doing", as the tests below show.
        click(row(dialogWith(R.id.rvStd).findViewById<RecyclerView>(R.id.rvStd), i).findViewById(R.id.ll_main))
    }

    @Test
    fun listAndLongPressDelete() {
        signInStudent()
        addToDo("Revise optics", "2030-05-3", "Chapter 10")
        addToDo("Science project", "2030-05-4", "Model of a cell")
        addGoal("Score 90 in maths", "New bicycle")
        addGoal("Read 5 books", "Movie night")
        val home = home()
        waitUntil { count(home.view(R.id.rv_goal)) == 2 }
        val list = home.view(R.id.rv_st_to_do_list) as RecyclerView
        assertEquals(2, count(list))
        // Rows keep insertion order here, so the first task added is row 0.
        assertEquals("Revise optics", row(list, 0).findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Important, Urgent", row(list, 0).findViewById<TextView>(R.id.tv_task_status).text.toString())

        // A long press asks to delete, and Yes removes the task on the server.
        row(list, 0).findViewById<android.view.View>(R.id.cv_to_do).performLongClick(); idle()
        click(dialogWith(R.id.tvYes).findViewById(R.id.tvYes))
        waitUntil { todos().size == 1 }
        assertEquals("Science project", todos()[0]["task_type"].asString)

        // Goal row 1 is "Read 5 books", so deleting it leaves the first goal.
        row(home.view(R.id.rv_goal) as RecyclerView, 1).findViewById<android.view.View>(R.id.cs_goal).performLongClick(); idle()
        click(dialogWith(R.id.tvYes).findViewById(R.id.tvYes))
        waitUntil { goals().size == 1 }
        assertEquals("Score 90 in maths", goals()[0]["dream"].asString)
    }

    @Test
    fun addATask() {
        signInStudent()
        val home = home()
        click(home.view(R.id.cv_add_to_do))
        assertTrue(home.current() is TaskTypeFragment)
        home.type(R.id.edt_task_type, "Revise optics")
        pickDate(home.view(R.id.edt_date), inTwoDays)
        pickTime(home.view(R.id.edt_time), 17, 30)
        pickFromList(home.view(R.id.edt_priority), 2)
        pickFromList(home.view(R.id.edt_status), 1)
        home.type(R.id.edt_description, "Chapter 10, ray diagrams")
        click(home.view(R.id.btn_submit_task))
        waitUntil { todos().isNotEmpty() }
        val t = todos()[0]
        assertEquals("Revise optics", t["task_type"].asString)
        assertEquals(String.format("%tF", inTwoDays), t["date"].asString)
        assertEquals("17:30", t["time"].asString)
        assertEquals("imp_noturgent", t["priority"].asString)
        assertEquals("Doing", t["status"].asString)
        // The task reaches the server before the dashboard closes, and each is waited for
        // separately.
        waitUntil { home.isFinishing }
        // Submitting restarts the dashboard with is_show "true".
        assertEquals("true", shadowOf(home).nextStartedActivity.getStringExtra("is_show"))
    }

    @Test
    fun taskWithoutATypeIsRefused() {
        signInStudent()
        val home = home()
        click(home.view(R.id.cv_add_to_do))
        // Only a description is given, so the task type error is shown and nothing is saved.
        home.type(R.id.edt_description, "No type given")
        click(home.view(R.id.btn_submit_task))
        assertEquals(home.getString(R.string.error_task_type), latestToast())
        assertTrue(todos().isEmpty())
    }

    @Test
    fun editATask() {
        signInStudent()
        addToDo("Revise optics", "2030-05-3", "Chapter 10")
        addToDo("Science project", "2030-05-4", "Model of a cell")
        val home = home()
        // Tapping row 1 opens the edit form pre-filled with that task.
        click(row(home.view(R.id.rv_st_to_do_list) as RecyclerView, 1).findViewById(R.id.cv_to_do))
        assertTrue(home.current() is EditToDoFragment)
        assertEquals("Science project", (home.view(R.id.edt_task_type) as TextView).text.toString())
        home.type(R.id.edt_description, "Model of a plant cell")
        pickFromList(home.view(R.id.edt_status), 0)
        click(home.view(R.id.btn_submit_task))
        waitUntil { todos().any { it["description"].asString == "Model of a plant cell" } }
        val t = todos().first { it["task_type"].asString == "Science project" }
        assertEquals("Done", t["status"].asString)
        // The edit keeps the task's date, now read back as "2030-05-04".
        assertEquals("2030-05-04", t["date"].asString)
        // The edit replaces the task rather than adding one, so there are still two.
        assertEquals(2, todos().size)
    }

    @Test
    fun addASmartGoal() {
        signInStudent()
        val home = home()
        click(home.view(R.id.cv_set_goal))
        assertTrue(home.current() is SmartGoalFragment)
        home.type(R.id.edt_goal_desc, "Score 90 in maths")
        home.type(R.id.edt_reward, "New bicycle")
        pickDate(home.view(R.id.edt_achieve), inTwoDays)
        pickTime(home.view(R.id.edt_goal_time), 9, 0)
        click(home.view(R.id.btn_submit))
        waitUntil { goals().isNotEmpty() }
        val g = goals()[0]
        assertEquals("Score 90 in maths", g["dream"].asString)
        assertEquals("New bicycle", g["reward"].asString)
        assertEquals(String.format("%tF", inTwoDays), g["achieve_date"].asString)
        // The 09:00 picked in the form reads back with seconds, as "09:00:00".
        assertEquals("09:00:00", g["time"].asString)
    }

    @Test
    fun goalWithoutARewardIsRefused() {
        signInStudent()
        val home = home()
        click(home.view(R.id.cv_set_goal))
        home.type(R.id.edt_goal_desc, "Score 90 in maths")
        click(home.view(R.id.btn_submit))
        // With no reward, the error_note message is shown and no goal is saved.
        assertEquals(home.getString(R.string.error_note), latestToast())
        assertTrue(goals().isEmpty())
    }

    @Test
    fun editASmartGoal() {
        signInStudent()
        addGoal("Score 90 in maths", "New bicycle")
        addGoal("Read 5 books", "Movie night")
        val home = home()
        waitUntil { count(home.view(R.id.rv_goal)) == 2 }
        click(row(home.view(R.id.rv_goal) as RecyclerView, 0).findViewById(R.id.cs_goal))
        assertTrue(home.current() is EditSmartGoalFragment)
        assertEquals("Score 90 in maths", (home.view(R.id.edt_goal_desc) as TextView).text.toString())
        // The time field is filled from the stored goal.
        assertTrue((home.view(R.id.edt_goal_time) as TextView).text.isNotEmpty())
        home.type(R.id.edt_reward, "Football boots")
        click(home.view(R.id.btn_submit))
        waitUntil { goals().any { it["reward"].asString == "Football boots" } }
        assertEquals(2, goals().size)
        // Editing keeps both goals and returns the seeded "2030-06-1" as "2030-06-01".
        assertEquals("2030-06-01", goals().first { it["reward"].asString == "Football boots" }["achieve_date"].asString)
    }
}
