package com.dradalor.ui.parents.to_do_list

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.SmartGoalListResponse
import com.dradalor.data.models.ToDoListResponse
import com.dradalor.enums.Status
import com.dradalor.ui.parents.parents_profile.ParentsProfileActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_to_do_list.GoalListAdapter
import com.dradalor.ui.student.st_to_do_list.OnToDoClick
import com.dradalor.ui.student.st_to_do_list.StToDoAdapter
import com.dradalor.ui.student.st_to_do_list.ViewModel.ToDoListViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.getStr
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseActivity
import kotlinx.android.synthetic.main.fragment_to_do.*
import org.koin.android.viewmodel.ext.android.viewModel

class ToDoListActivity : BaseActivity(), OnToDoClick, GoalListAdapter.OnGoalClick {
    private val toDoListViewModel by viewModel<ToDoListViewModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_to_do)

        setUi()

    }

    fun setUi() {
        // The dialog is assigned before setUpObserver because the LOADING branches of both
        // observers call show on it.
        progressDialog = MyCustomProgressDialog(this)


        setUpObserver()
        getToDoList()
        getSmartGoalList()

        img_menu.setImageResource(R.drawable.ic_back1)

        img_profile.setSafeOnClickListener {

            var intent = Intent(this, ParentsProfileActivity::class.java)
            startActivity(intent)

        }


        img_menu.setSafeOnClickListener {
            hideKeyboard()
            // Goes through the overridden onBackPressed below, so the back icon and the system
            // back key play the same slide transition.
            onBackPressed()
        }

        img_notification_toolbar.setSafeOnClickListener {
            var intent = Intent(this, NotificationActivity::class.java)
            startActivity(intent)
        }

    }

    /**
     * Finishes the activity with the slide animation instead of calling the default back handling.
     */
    override fun onBackPressed() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }



    fun setUpObserver(){


        toDoListViewModel.toDoListResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    // Any exception thrown while showing the dialog is swallowed, so a LOADING
                    // state cannot stop the screen.
                    try {
                        progressDialog.show()
                    }catch (_: Exception){}

                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // A SUCCESS state is expected to carry a non-null list, and the outer and
                    // inner data are both dereferenced here.
                    setRvToDoList(it.data?.data!!)

                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // The retry dialog appears only when the error has a message. Retry dismisses
                    // the loader and reissues the request, which sends LOADING back through this
                    // same observer.
                    it.message?.let {
                        showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                getToDoList()
                            }
                        }
                    }

                }
                else -> {}
            }

        }

        toDoListViewModel.smartGoalListResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    try {
                        progressDialog.show()
                    }catch (_: Exception){}

                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()

                    // filterNotNull drops null entries, so a list like [a, null, b] reaches the
                    // adapter as [a, b], and an all-null list takes the empty branch.
                    setRvGoalList(it.data?.data!!.filterNotNull())
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    // A failed goal load hides the goal section. A failed to-do load leaves its
                    // section unchanged.
                    ll_goal.gone()
                    showToasty(it.message!!, "2")
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let {
                        showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                getSmartGoalList()
                            }
                        }
                    }

                }
                else -> {}
            }

        }

    }

    fun setRvToDoList(toDoList: List<ToDoListResponse.Data>) {
        // An empty list only hides the header views. Any adapter already on the RecyclerView stays
        // attached.
        if(toDoList.size > 0){
            rv_st_to_do_list.adapter = StToDoAdapter(this, toDoList, this)
            tv_task.visible()
            ll_top.visible()
        }else{
            tv_task.gone()
            ll_top.gone()
        }

    }

    /**
     * The empty branch hides the goal list and shows the set-goal card instead. cs_to_do becomes
     * visible in either branch.
     */
    fun setRvGoalList(data: List<SmartGoalListResponse.Data>) {
        if(data.size > 0){
            ll_goal.visible()
            rv_goal.adapter = GoalListAdapter(this, data, this)
            cs_to_do.visible()
        }else{
            ll_goal.gone()
            cv_set_goal.visible()
            cs_to_do.visible()
        }
    }

    /**
     * The observers are registered once in setUi, before the first load.
     */
    fun getToDoList() {
        toDoListViewModel.getToDoList()
    }

    private fun getSmartGoalList() {
        toDoListViewModel.getSmartGoalList()
    }

    /**
     * Runs on every return to the screen, so the stored user is read again and the profile image
     * reflects any change made in the profile screen.
     */
    override fun onResume() {
        super.onResume()
        toDoListViewModel.getUserFromPref()

        // Earlier observers are removed first. Otherwise each resume would add one more observer,
        // and the image would load once per accumulated observer.
        toDoListViewModel.user.removeObservers(this)
        toDoListViewModel.user.observe(this) { user ->
            Glide.with(this).load(user.profileImage).into(img_profile)
        }
    }

    override fun onToDoClick(listposition: Int, data: ToDoListResponse.Data) {

    }

    override fun onToDoItemClick(listposition: Int, data: String) {

    }

    override fun onGoalClick(listPosition: Int, id: String) {

    }

    override fun onItemClick(listposition: Int, data: SmartGoalListResponse.Data) {

    }

}
