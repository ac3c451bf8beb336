/*
 * Shows the student's parents with a set of access statuses for each one, and submits the statuses
 * chosen for a single parent. Each onResume asks the view model for the list. The
 * parentAccessResponse observer either binds the rows or shows the empty-state layout. Row
 * callbacks go through setParent, which ties the four status fields to one parentId and clears
 * them when a different parent's row is touched. The submit button sends the statuses only once
 * all four are set. The addParentResponse observer then restarts the dashboard, and both observers
 * handle loading, unauthorized and network-error states the same way.
 */
package com.dradalor.ui.student.tutor_page

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ShowParentResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.edit_add_paremt.EditAddParentActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.ui.student.tutor_page.ViewModel.ParentListViewModel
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

/**
 * Receives the adapter's row callbacks directly, so the status fields below always hold the latest
 * choice made in any row.
 */
class TutorFragment : BaseFragment(R.layout.fragment_tutor), ParentAccessAdapter.OnCheckClick {

    private val parentListViewModel by viewModel<ParentListViewModel>()
    /**
     * Id of the parent whose row last reported a status; it stays empty until the first row
     * callback.
     */
    var parentId: String = ""
    /**
     * An empty string means that status is not chosen yet, and submit refuses to send until all
     * four are non-empty.
     */
    var calendar: String = ""
    var toDoList: String = ""
    var classRoom: String = ""
    var coin: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
        setUpObserver()
    }

    fun setUi() {
        // The bottom navigation is reached through a static member, and the drawer call below
        // casts the host activity, so this fragment assumes StDashboardActivity hosts it.
        StDashboardActivity.bottomNavigationView.gone()
        // The dialog is created here, before setUpObserver runs, because the observers show and
        // dismiss it on their first emission.
        progressDialog = MyCustomProgressDialog(requireActivity())
        view?.findViewById<View>(R.id.img_notification_toolbar)!!.gone()
        view?.findViewById<View>(R.id.img_menu)!!.setSafeOnClickListener {
            requireActivity().hideKeyboard()
            (activity as StDashboardActivity).toggleDrawer()
        }
        view?.findViewById<View>(R.id.img_profile)!!.setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), StProfileActivity::class.java))
        }

        view?.findViewById<View>(R.id.img_edit)!!.setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), EditAddParentActivity::class.java))
        }

        // The checks run in a fixed order and report only the first missing status. For example,
        // with the to-do status set and the calendar status empty, the user sees the calendar
        // message and no request is made.
        view?.findViewById<View>(R.id.btn_submit)!!.setSafeOnClickListener {
            Log.d("status", toDoList)
            Log.d("status", calendar)
            Log.d("status", classRoom)
            Log.d("status", coin)

            if (toDoList == "") {
                requireActivity().showToasty("Select to do list status", "2")
            } else if (calendar == "") {
                requireActivity().showToasty("Select calendar status", "2")
            } else if (classRoom == "") {
                requireActivity().showToasty("Select classroom status", "2")
            } else if (coin == "") {
                requireActivity().showToasty("Select coin status", "2")
            } else {
                callAddAccessApi()
            }
        }
    }

    fun setUpObserver() {
        parentListViewModel.parentAccessResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    // A failure to show the dialog is ignored, so the request goes on without a
                    // visible loader.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {

                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Null entries are dropped before binding, and an empty result goes to the
                    // empty-state branch of setData.
                    setData(it.data!!.data?.filterNotNull())
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    // On error the same views are hidden as for an empty list, so the user sees
                    // the no-data block instead of a stale list.
                    view?.findViewById<View>(R.id.tv_title)!!.gone()
                    view?.findViewById<View>(R.id.btn_submit)!!.gone()
                    view?.findViewById<View>(R.id.rv_tutor)!!.gone()
                    view?.findViewById<View>(R.id.img_edit)!!.gone()
                    view?.findViewById<View>(R.id.ll_no_data_tutor)!!.visible()
                    view?.findViewById<View>(R.id.ll_create_contact)!!.gone()

                    requireActivity().showToasty(it.message!!, "2")
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored data is cleared and the view model logs out before the login screen
                    // opens and the host activity finishes.
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    parentListViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // Without a message, no retry dialog is shown and only the loader is
                    // dismissed.
                    val message = it.message ?: return@observe
                    requireActivity().showDialogN(R.layout.dialog_common) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.text = requireActivity().getStr(R.string.retry)
                        // Retry reloads the parent list.
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                            dismissLoader()
                            // The list is requested again, and its result comes back through this
                            // same observer.
                            getParentsList()
                        }
                    }
                }

                else -> {}
            }
        }

        parentListViewModel.addParentResponse.observe(viewLifecycleOwner) {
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
                    // On success the dashboard is started afresh with the is_show extra, and the
                    // current activity is finished.
                    startActivity(Intent(requireActivity(), StDashboardActivity::class.java).putExtra("is_show", "true"))
                    requireActivity().finish()
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    parentListViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message ?: return@observe
                    requireActivity().showDialogN(R.layout.dialog_common) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.text = requireActivity().getStr(R.string.retry)
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                            dismissLoader()
                            // The retry re-reads the current fields, so it resends the same
                            // statuses unless a row changed them in the meantime.
                            callAddAccessApi()
                        }
                    }
                }

                else -> {}
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume, so coming back from the edit or profile screens shows
        // fresh data.
        getParentsList()
        parentListViewModel.getUserFromPref()
        // Old observers are removed first, otherwise each resume would add one more observer on
        // the same owner.
        parentListViewModel.user.removeObservers(viewLifecycleOwner)
        parentListViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this).load(it.profileImage).into(view?.findViewById<ImageView>(R.id.img_profile)!!)
        }
    }

    /**
     * Both branches hide ll_create_contact; only the non-empty branch builds a new adapter with
     * this fragment as its callback target.
     */
    fun setData(data: List<ShowParentResponse.Data>?) {
        if (data!!.isNotEmpty()) {
            view?.findViewById<View>(R.id.tv_title)!!.visible()
            view?.findViewById<View>(R.id.btn_submit)!!.visible()
            view?.findViewById<View>(R.id.rv_tutor)!!.visible()
            view?.findViewById<View>(R.id.img_edit)!!.visible()
            view?.findViewById<View>(R.id.ll_no_data_tutor)!!.gone()
            view?.findViewById<View>(R.id.ll_create_contact)!!.gone()
            // The status fields are not cleared on rebind, so choices made before a reload stay
            // until another parent's row is touched.
            val mAdapter = ParentAccessAdapter(requireActivity(), data, this)
            view?.findViewById<RecyclerView>(R.id.rv_tutor)!!.adapter = mAdapter
        } else {
            view?.findViewById<View>(R.id.tv_title)!!.gone()
            view?.findViewById<View>(R.id.btn_submit)!!.gone()
            view?.findViewById<View>(R.id.rv_tutor)!!.gone()
            view?.findViewById<View>(R.id.img_edit)!!.gone()
            view?.findViewById<View>(R.id.ll_no_data_tutor)!!.visible()
            view?.findViewById<View>(R.id.ll_create_contact)!!.gone()
        }
    }

    private fun replaceFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager
            .beginTransaction()
            .replace(R.id.frmContainer, fragment)
            .commit()
    }

    private fun getParentsList() {
        // The result arrives asynchronously through the parentAccessResponse observer.
        parentListViewModel.getParentsAccess()
    }

    /**
     * Values are the latest statuses from the row callbacks, all set on the row of parentId.
     */
    private fun callAddAccessApi() {
        // Each key takes one field, so the request reflects the latest value set for each status
        // by the row callbacks.
        val map = mapOf(
            "parent_id" to parentId,
            "to_do_list" to toDoList,
            "celender" to calendar,
            "classroom" to classRoom,
            "coin" to coin
        )
        parentListViewModel.addParents(map)
    }

    /**
     * A status set on another parent's row starts that parent's choices afresh, so the statuses
     * chosen for one parent are never sent under another's id.
     */
    private fun setParent(parentId: String) {
        // Example: parent A's rows set the to-do and calendar statuses, then parent B's coin is
        // tapped. All four fields are cleared, parentId becomes B and coin is set, so submit next
        // asks for the to-do status.
        if (parentId != this.parentId) {
            toDoList = ""
            calendar = ""
            classRoom = ""
            coin = ""
        }
        this.parentId = parentId
    }

    /**
     * Each callback overwrites one status of the row's parent.
     */
    override fun onToDoClick(listPosition: Int, status: String, parentId: String) {
        // setParent must run before the assignment; in the reverse order a change of parent would
        // clear the status just chosen.
        setParent(parentId)
        toDoList = status
    }

    override fun onCalendarClick(listPosition: Int, status: String, parentId: String) {
        // The same order applies to every callback, and listPosition is not used by any of them.
        setParent(parentId)
        calendar = status
    }

    override fun onCoin(listPosition: Int, status: String, parentId: String) {
        setParent(parentId)
        coin = status
    }

    override fun onClassroom(listPosition: Int, status: String, parentId: String) {
        setParent(parentId)
        classRoom = status
    }
}
