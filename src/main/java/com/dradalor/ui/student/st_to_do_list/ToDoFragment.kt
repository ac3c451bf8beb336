package com.dradalor.ui.student.st_to_do_list

import android.annotation.SuppressLint
import android.content.Intent
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.SmartGoalListResponse
import com.dradalor.data.models.TimeTableResponse
import com.dradalor.data.models.ToDoListResponse
import com.dradalor.enums.Status
import com.dradalor.ui.edit_smart_goal.EditSmartGoalFragment
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.edit_to_do.EditToDoFragment
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.smart_goal.SmartGoalFragment
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.ui.student.st_to_do_list.ViewModel.ToDoListViewModel
import com.dradalor.ui.student.task_type.TaskTypeFragment
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.Utils
import com.dradalor.utils.gone
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseFragment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_to_do.*

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The fragment is passed as the click listener to both adapters it creates, StToDoAdapter and
 * GoalListAdapter, so all item taps come back to the overrides below.
 */
class ToDoFragment: BaseFragment(R.layout.fragment_to_do), OnToDoClick, GoalListAdapter.OnGoalClick {
    private val toDoListViewModel: ToDoListViewModel by viewModel()

    /**
     * Id of the goal picked for deletion. It is set by onGoalClick and read by deleteGoal,
     * including when the network-error retry sends the delete again.
     */
    var goalId = ""
    /**
     * Two-digit month number set in setUi, for example "03" in March. It is sent as the date
     * parameter of the calendar request.
     */
    var month = ""
    /**
     * Id of the to-do picked for deletion. It is set by onToDoItemClick and read by deleteToDo and
     * by its retry.
     */
    var toDoId = ""

    /**
     * Today's date in yyyy-MM-dd form, set in setUi.
     */
    var date = ""
    /**
     * Because the list lives in the companion object, all instances of the fragment share it and
     * it outlives the view. Each successful calendar response replaces it as a whole.
     */
    companion object{
        // Timetable entries of the current month, filled by the calendar request
        var eventList: List<TimeTableResponse.Data> = arrayListOf()
    }

    @SuppressLint("SimpleDateFormat")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    /**
     * Builds the calendar request from the current month and an empty id. It then makes sure the
     * observers exist, so the result reaches the calendarResponse handler that stores it in
     * eventList.
     */
    fun getCalendarData() {
        val map: MutableMap<String, String> = mutableMapOf()
        map["date"] = month
        map["id"] = ""

        toDoListViewModel.getTimeTableData(map)
        setUpObserver()
    }

    @SuppressLint("SimpleDateFormat")
    fun setUi() {
        // The dialog must exist before the list requests below, because their LOADING states call
        // show on it.
        progressDialog = MyCustomProgressDialog(requireActivity())

        date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // With the default locale, "MM" gives the zero-padded month number, for example "11" in
        // November.
        month = SimpleDateFormat("MM").format(Date())
        // Both requests go out at once. Their results come back through the observers that
        // getToDoList attaches via setUpObserver.
        getToDoList()
        getSmartGoalList()

        cv_set_goal.setSafeOnClickListener {
            replaceFragment(SmartGoalFragment())
        }
        cv_add_to_do.setSafeOnClickListener {
            replaceFragment(TaskTypeFragment())
        }
        // Hides the keyboard before opening the drawer. The cast requires the host activity to be
        // StDashboardActivity and throws ClassCastException otherwise.
        img_menu.setSafeOnClickListener {
            requireActivity().hideKeyboard()
            (activity as StDashboardActivity).toggleDrawer()
        }

        img_profile.setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), StProfileActivity::class.java))
        }

        img_notification_toolbar.setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), NotificationActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the stored user on every resume. Earlier observers are removed before observing
        // again, so repeated resumes don't stack duplicate observers that would each load the
        // image.
        toDoListViewModel.getUserFromPref()
        toDoListViewModel.user.removeObservers(viewLifecycleOwner)
        toDoListViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(requireActivity()).load(it.profileImage).into(img_profile)
        }
    }

    /**
     * Swaps the content of the activity's frmContainer for the given fragment. The transaction is
     * committed without being added to the back stack.
     */
    @SuppressLint("CommitTransaction")
    private fun replaceFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.frmContainer, fragment)
            .commit()
    }

    fun setUpObserver() {
        // Observers are added once per view; later calls keep the ones already in place.
        if (toDoListViewModel.toDoListResponse.hasObservers()) return
        toDoListViewModel.toDoListResponse.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    // Any exception thrown by show is swallowed, so the observer carries on with
                    // the LOADING state.
                    try {
                        progressDialog.show()
                    } catch (_: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val data = it?.data
                    // The response must carry a non-null list, because !! throws a
                    // NullPointerException otherwise.
                    setRvToDoList(data?.data!!)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    // On error both the list and its header row are hidden, so no to-do section is
                    // left on screen.
                    gone(rv_st_to_do_list)
                    gone(ll_top)
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored data is cleared before the logout and the switch to LoginActivity.
                    // The finish call removes the current activity from the task.
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    toDoListViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // The retry dialog appears only when the response carries a message. Its
                    // button closes the loader and sends the to-do request again, whose result
                    // returns through this same observer.
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                getToDoList()
                            }
                        }
                    }
                }
                else -> {}
            }
        })

        toDoListViewModel.smartGoalListResponse.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (_: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val data = it?.data
                    // filterNotNull drops null entries before the adapter sees them, but the list
                    // itself must not be null.
                    setRvGoalList(data?.data!!.filterNotNull())
                }
                // A failed goal request hides the goal section. It still shows the to-do scroll
                // area and both action cards, so the user can add a to-do or set a goal.
                Status.ERROR -> {
                    progressDialog.dismiss()
                    gone(ll_goal)
                    gone(rv_goal)
                    visible(ns_to_do)
                    visible(cv_add_to_do)
                    visible(cv_set_goal)
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    toDoListViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                getSmartGoalList()
                            }
                        }
                    }
                }
                else -> {}
            }
        })

        toDoListViewModel.deleteGoalResponse.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (_: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // A successful delete reloads the goal list, which rebuilds the adapter
                    // without the removed goal.
                    getSmartGoalList()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    toDoListViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                // Retry sends the delete again for the id still held in goalId.
                                deleteGoal()
                            }
                        }
                    }
                }
                else -> {}
            }
        })

        toDoListViewModel.calendarResponse.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (_: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val data = it.data?.data
                    // Replaces the shared eventList with the returned entries. A null list throws
                    // here.
                    eventList = data!!
                    Log.e("change", data.size.toString())
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                    toDoListViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                getCalendarData()
                            }
                        }
                    }
                }
                else -> {}
            }
        })

        toDoListViewModel.deleteToDoResponse.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (_: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Reloads the to-do list after a delete, so setRvToDoList builds a new adapter
                    // from fresh data.
                    getToDoList()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                    toDoListViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                deleteToDo()
                            }
                        }
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * A non-empty list gets a new StToDoAdapter and shows the header row ll_top. An empty list
     * hides that header. tv_task is hidden in both cases.
     */
    fun setRvToDoList(toDoList: List<ToDoListResponse.Data>) {
        if (toDoList.isNotEmpty()) {
            rv_st_to_do_list.adapter = StToDoAdapter(requireActivity(), toDoList, this)
            gone(tv_task)
            visible(ll_top)
        } else {
            gone(tv_task)
            gone(ll_top)
        }
    }

    /**
     * When there are goals, the goal section, the to-do area and both action cards are shown. When
     * there are none, only the goal section is hidden, while cv_set_goal and cs_to_do stay visible
     * so a first goal can be created.
     */
    fun setRvGoalList(data: List<SmartGoalListResponse.Data>) {
        if (data.isNotEmpty()) {
            visible(ll_goal)
            rv_goal.adapter = GoalListAdapter(requireActivity(), data, this)
            visible(cs_to_do)
            visible(ns_to_do)
            visible(cv_add_to_do)
            visible(cv_set_goal)
        } else {
            gone(ll_goal)
            visible(cv_set_goal)
            visible(cs_to_do)
        }
    }

    /**
     * Calling setUpObserver after every request costs nothing on repeat calls, because it attaches
     * observers only once per view.
     */
    fun getToDoList() {
        toDoListViewModel.getToDoList()
        setUpObserver()
    }

    private fun getSmartGoalList() {
        toDoListViewModel.getSmartGoalList()
        setUpObserver()
    }

    /**
     * Serializes the whole item with the Gson parser and passes it to EditToDoFragment as a string
     * under the argument key "data".
     */
    override fun onToDoClick(listposition: Int, data: ToDoListResponse.Data) {
        val bundle = Bundle()

        val value: String = Utils.getGsonParser().toJson(data)
        bundle.putString("data", value)

        val editToDoFragment = EditToDoFragment()
        editToDoFragment.arguments = bundle
        replaceFragment(editToDoFragment)
    }

    override fun onToDoItemClick(listposition: Int, data: String) {
        toDoId = data
        deleteGoalDialog("to_do")
    }

    /**
     * Same pattern for goals: the id is kept in goalId, and the dialog's Yes button deletes it.
     */
    override fun onGoalClick(listPosition: Int, id: String) {
        this.goalId = id
        deleteGoalDialog("goal")
    }

    /**
     * Same JSON hand-off as onToDoClick, but to EditSmartGoalFragment.
     */
    override fun onItemClick(listposition: Int, data: SmartGoalListResponse.Data) {
        val bundle = Bundle()

        val value: String = Utils.getGsonParser().toJson(data)
        bundle.putString("data", value)

        val editFragment = EditSmartGoalFragment()
        editFragment.arguments = bundle
        replaceFragment(editFragment)
    }

    /**
     * Sends goalId under the key "goal_id". The deleteGoalResponse observer handles the result and
     * reloads the goals on success.
     */
    fun deleteGoal() {
        val map: MutableMap<String, String> = mutableMapOf()
        map["goal_id"] = goalId

        toDoListViewModel.deleteGoal(map)
        setUpObserver()
    }

    fun deleteToDo() {
        val map: MutableMap<String, String> = mutableMapOf()
        map["id"] = toDoId

        toDoListViewModel.deleteToDo(map)
        setUpObserver()
    }

    /**
     * Any type other than "to_do" is treated as a goal, both for the message shown and for which
     * delete runs.
     */
    private fun deleteGoalDialog(type: String) {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Not cancelable, so a back press or an outside tap doesn't close it; only No or Yes does.
        dialog.setCancelable(false)
        // Starts from the current window attributes, then widens the dialog to the full width,
        // centers it and lets its height fit the content.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp

        val tvNo = dialog.findViewById<TextView>(R.id.tvNo)
        val tvDialogDescription = dialog.findViewById<TextView>(R.id.tvDialogDescription)
        val tvYes = dialog.findViewById<TextView>(R.id.tvYes)

        if (type == "to_do") {
            tvDialogDescription.text = getString(R.string.delete_to_do_desc)
        } else {
            tvDialogDescription.text = getString(R.string.delete_goal_desc)
        }

        tvNo.setOnClickListener {
            dialog.dismiss()
        }
        // Yes closes the dialog, then deletes using the id that the click handler opening this
        // dialog had stored.
        tvYes.setOnClickListener {
            dialog.dismiss()
            if (type == "to_do") {
                deleteToDo()
            } else {
                deleteGoal()
            }
        }
        dialog.show()
    }
}
