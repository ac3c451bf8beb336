package com.dradalor.ui.parents.to_do_list

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.SmartGoalListResponse
import com.dradalor.data.models.ToDoListResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.parents.parents_profile.ParentsProfileActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_to_do_list.GoalListAdapter
import com.dradalor.ui.student.st_to_do_list.OnToDoClick
import com.dradalor.ui.student.st_to_do_list.StToDoAdapter
import com.dradalor.ui.student.st_to_do_list.ViewModel.ToDoListViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.gone
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseFragment
import org.koin.android.viewmodel.ext.android.viewModel

class PaToDoFragment: BaseFragment(R.layout.fragment_to_do), OnToDoClick, GoalListAdapter.OnGoalClick {

    /**
     * Koin resolves the view model lazily on first access, and it is shared by both observers and
     * the click-free list adapters' host.
     */
    private val toDoListViewModel : ToDoListViewModel by viewModel()
    /**
     * Holds "1" or "0" straight after the to-do reply, but setRvToDoList overwrites a success with
     * "true" or "false", so the goal observer compares against both spellings.
     */
    var isToDo : String = ""
    /**
     * "1" when the goal reply held at least one entry, "0" for an empty list or an error.
     */
    var isGoal : String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
        // Each user emission reloads the toolbar avatar; onResume asks for the stored user again,
        // so the image refreshes whenever the fragment returns.
        toDoListViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this)
                .load(it.profileImage)
                .into(view.findViewById<ImageView>(R.id.img_profile))
        }
    }

    /**
     *
     * On Back Press
     * */
    fun onBackPressed(){
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     *
     * Set UI Views
     * */
    fun setUi() {
        // The dialog is created before the observers are registered so the first LOADING emission
        // has something to show.
        progressDialog = MyCustomProgressDialog(requireActivity())
        requireView().findViewById<View>(R.id.ns_to_do).visible()

        // to do list api
        setUpObserver()
        // The observers are attached just above, so the LOADING, SUCCESS or ERROR result of this
        // call is always received.
        getToDoList()
        requireView().findViewById<View>(R.id.cv_add_to_do).gone()
        // Parents cannot add items or set goals here; cv_set_goal is shown again only when the
        // goal list comes back empty.
        requireView().findViewById<View>(R.id.cv_set_goal).gone()

        // profile image
        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            val activity = requireActivity()
            activity.hideKeyboard()
            activity.startActivity(
                Intent(
                    activity,
                    ParentsProfileActivity::class.java
                )
            )
        }

        // menu
        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            (activity as ParentsDashboardActivity).toggleDrawer()
        }

        // notification
        requireView().findViewById<View>(R.id.img_notification_toolbar).setSafeOnClickListener {
            val activity = requireActivity()
            activity.startActivity(
                Intent(
                    activity,
                    NotificationActivity::class.java
                )
            )
        }
    }

    /**
     * Set UpObserver
     */
    fun setUpObserver() {
        toDoListViewModel.toDoListResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    // Any exception from showing the dialog is swallowed so the load carries on
                    // without a spinner.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }

                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    isToDo = "1"
                    it.data as ToDoListResponse
                    // A SUCCESS with a null data list throws here.
                    setRvToDoList(it.data.data!!)
                    // The goal request is chained from here rather than started in setUi, so goals
                    // load only after the to-do result is known.
                    getSmartGoalList()
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    isToDo = "0"
                    // A failed to-do load still goes on to fetch goals, leaving isToDo at "0" for
                    // the goal error branch.
                    getSmartGoalList()
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored data is cleared, and the view model logs out, before the login screen
                    // starts and this activity finishes.
                    Prefs.clearAllData(requireActivity())
                    val activity = requireActivity()
                    showToasty(activity, it.message!!, "2")
                    toDoListViewModel.logout()
                    activity.startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // The retry dialog appears only when the response carries a message; a null
                    // message just dismisses the loader.
                    it.message?.let { it1 ->
                        showDialogN(requireActivity(), R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it1
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = getStr(
                                requireActivity(),
                                R.string.retry
                            )
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                getToDoList()
                            }
                        }
                    }
                }
            }
        }
        toDoListViewModel.smartGoalListResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }

                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    it.data as SmartGoalListResponse
                    // The adapter gets the list without null entries, but isGoal below is set from
                    // the raw size, so a list holding only nulls still counts as "1".
                    setRvGoalList(it.data.data!!.filterNotNull().toMutableList())
                    if (it.data.data!!.size > 0){
                        isGoal = "1"
                    }else{
                        isGoal = "0"
                    }
                    // The empty state shows only when the to-do list loaded but was empty
                    // ("false") and no goals came back; after a to-do error isToDo is "0", so it
                    // stays hidden here.
                    if (isToDo == "false" && isGoal == "0") {
                        requireView().findViewById<View>(R.id.ll_no_data_to_do).visible()
                    } else {
                        requireView().findViewById<View>(R.id.ll_no_data_to_do).gone()
                    }
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    // The goal section is always hidden on error; the whole to-do scroll area is
                    // replaced by the empty state only when the to-do load had failed too.
                    requireView().findViewById<View>(R.id.ll_goal).gone()
                    if(isToDo == "0"){
                        requireView().findViewById<View>(R.id.ns_to_do).gone()
                        requireView().findViewById<View>(R.id.ll_no_data_to_do).visible()
                    }
                    isGoal = "0"
                    requireView().findViewById<View>(R.id.cs_to_do).visible()
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    val activity = requireActivity()
                    showToasty(activity, it.message!!, "2")
                    toDoListViewModel.logout()
                    activity.startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { it1 ->
                        showDialogN(requireActivity(), R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it1
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = getStr(
                                requireActivity(),
                                R.string.retry
                            )
                            // Retrying here restarts the whole chain from the to-do list, which
                            // then requests goals again.
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                getToDoList()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * To Do List
     * */
    fun setRvToDoList(toDoList : MutableList<ToDoListResponse.Data>){
        // With items, the list and its header row are shown and isToDo becomes "true"; with none,
        // both are hidden and isToDo becomes "false" for the goal observer.
        if (toDoList.size > 0){
            requireView().findViewById<RecyclerView>(R.id.rv_st_to_do_list).apply {
                adapter = StToDoAdapter(requireActivity(), toDoList, this@PaToDoFragment)
            }
            // The task label is hidden in both branches.
            requireView().findViewById<View>(R.id.tv_task).gone()
            requireView().findViewById<View>(R.id.ll_top).visible()
            isToDo = "true"
        } else {
            requireView().findViewById<View>(R.id.tv_task).gone()
            requireView().findViewById<View>(R.id.ll_top).gone()
            isToDo = "false"
        }

    }

    /**
     * Goal List
     * */
    fun setRvGoalList(data : MutableList<SmartGoalListResponse.Data>){
        // A non-empty list fills rv_goal; an empty one hides the goal block and shows the set-goal
        // card instead, and cs_to_do is made visible either way.
        if (data.size > 0){
            requireView().findViewById<View>(R.id.ll_goal).visible()
            requireView().findViewById<RecyclerView>(R.id.rv_goal).apply {
                adapter = GoalListAdapter(requireActivity(), data, this@PaToDoFragment)
            }
            requireView().findViewById<View>(R.id.cs_to_do).visible()
        } else {
            requireView().findViewById<View>(R.id.ll_goal).gone()
            requireView().findViewById<View>(R.id.cv_set_goal).visible()
            requireView().findViewById<View>(R.id.cs_to_do).visible()
        }
    }

    /**
     * To Do List Api
     * */
    private fun getToDoList() {
        toDoListViewModel.getToDoList()
    }

    /**
     * SmartGoal List Api
     * */
    private fun getSmartGoalList() {
        toDoListViewModel.getSmartGoalList()
    }

    /**
     * Item taps from the to-do adapter lead to no action in this parent view.
     */
    override fun onToDoClick(listposition: Int, data: ToDoListResponse.Data) {

    }

    override fun onItemClick(listposition: Int, data: SmartGoalListResponse.Data) {

    }

    override fun onToDoItemClick(listposition: Int, data: String) {

    }

    override fun onResume() {
        super.onResume()
        // The stored user is reread on every resume, which feeds the user observer registered in
        // onViewCreated.
        toDoListViewModel.getUserFromPref()
    }

    /**
     * Goal taps from GoalListAdapter are likewise left without an action.
     */
    override fun onGoalClick(listPosition: Int, id: String) {

    }
}
