/*
 * Loads a list of parents with their access data, shows it in a list or an empty state, and
 * submits yes/no choices for one parent's to-do list, calendar, classroom and coin access. Both
 * getParentsList and callAddAccessApi start a view-model request and then make sure the observers
 * exist. Results arrive on two LiveData streams, each handling loading, success, error,
 * unauthorized and network-error states. The row callbacks fill the shared parentId and four
 * status fields, and submit reads them. A successful submit closes the screen, and an unauthorized
 * result logs out and opens the login screen.
 */
package com.dradalor.ui.student.edit_add_paremt

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ShowParentResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.ui.student.tutor_page.ViewModel.ParentListViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.gone
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseActivity

import kotlinx.android.synthetic.main.fragment_tutor.*

import org.koin.android.viewmodel.ext.android.viewModel

class EditAddParentActivity : BaseActivity(), ParentsAdapter.OnCheckClick {
    private val parentListViewModel: ParentListViewModel by viewModel()
    /**
     * An empty string means no choice has come from a row callback yet. Submit then falls back to
     * the adapter's checkboxes, and setParent clears all four statuses whenever a different parent
     * is picked.
     */
    var parentId = ""
    var calendar = ""
    var toDoList = ""
    var classRoom = ""
    var coin = ""
    var accessList = ArrayList<AccessModel>()
    /**
     * Both requests call setUpObserver. Without this flag, each call would add another observer to
     * each stream, and one result would then be handled several times.
     */
    private var observersAttached = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_tutor)
        setUi()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the old observers are removed first. That keeps exactly
        // one observer updating the profile image.
        parentListViewModel.getUserFromPref()
        parentListViewModel.user.removeObservers(this@EditAddParentActivity)
        parentListViewModel.user.observe(this@EditAddParentActivity) { user ->
            Glide.with(this)
                .load(user.profileImage)
                .into(img_profile)
        }
    }

    fun setUi() {
        // The dialog is assigned before the first request, so the observers' show and dismiss
        // calls always have a dialog to act on.
        progressDialog = MyCustomProgressDialog(this)
        getParentsList()
        gone(img_notification_toolbar)
        img_menu.setImageResource(R.drawable.ic_back1)
        img_menu.setSafeOnClickListener {
            this.hideKeyboard()
            finish()
        }
        img_profile.setSafeOnClickListener {
            startActivity(Intent(this, StProfileActivity::class.java))
        }

        btn_submit.setSafeOnClickListener {
            // The checkboxes are read only when no callback set this status. The No box is checked
            // second, so if both boxes of a pair read checked, the result is "no". If neither is
            // checked, the status stays "" and is sent empty.
            if (toDoList.equals("")) {
                if (ParentsAdapter.chkToDoYes != null && ParentsAdapter.chkToDoYes!!.isChecked) {
                    toDoList = "yes"
                }
                if (ParentsAdapter.chkToDoNo != null && ParentsAdapter.chkToDoNo!!.isChecked) {
                    toDoList = "no"
                }
            }

            if (calendar.equals("")) {
                if (ParentsAdapter.chkCalYes != null && ParentsAdapter.chkCalYes!!.isChecked) {
                    calendar = "yes"
                }
                if (ParentsAdapter.chkCalNo != null && ParentsAdapter.chkCalNo!!.isChecked) {
                    calendar = "no"
                }
            }

            if (classRoom.equals("")) {
                if (ParentsAdapter.chkClassYes != null && ParentsAdapter.chkClassYes!!.isChecked) {
                    classRoom = "yes"
                }
                if (ParentsAdapter.chkClassNo != null && ParentsAdapter.chkClassNo!!.isChecked) {
                    classRoom = "no"
                }
            }

            if (coin.equals("")) {
                if (ParentsAdapter.chkCoinYes != null && ParentsAdapter.chkCoinYes!!.isChecked) {
                    coin = "yes"
                }
                if (ParentsAdapter.chkCoinNo != null && ParentsAdapter.chkCoinNo!!.isChecked) {
                    coin = "no"
                }
            }
            // The request uses whatever parentId holds. If no row was touched, that is the initial
            // "".
            callAddAccessApi()
            Log.d("status", toDoList)
            Log.d("status", calendar)
            Log.d("status", classRoom)
            Log.d("status", coin)
        }
    }


    fun setUpObserver() {
        if (observersAttached) return
        observersAttached = true
        parentListViewModel.parentAccessResponse.observe(this) { response ->
            when (response.status) {
                Status.LOADING -> {
                    this.hideKeyboard()
                    try {
                        // Any exception from show is swallowed. The request carries on without the
                        // dialog.
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // SUCCESS requires non-null data. Null entries are dropped before rendering,
                    // but a null list reaches setData as null.
                    val parentResponse: ShowParentResponse = response.data!!
                    setData(parentResponse.data?.filterNotNull())
                }

                // A failed load shows the same empty-state layout that setData uses for an empty
                // list, and also shows the message as a toast. Here response.message must be
                // non-null.
                Status.ERROR -> {
                    progressDialog.dismiss()
                    gone(tv_title)
                    gone(btn_submit)
                    gone(rv_tutor)
                    gone(img_edit)
                    visible(ll_no_data_tutor)
                    gone(ll_create_contact)
                    showToasty(this, response.message!!, "2")
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    showToasty(this, response.message!!, "2")
                    // The app logs out before the login screen opens, and finish removes this
                    // screen from the back stack.
                    parentListViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // Without a message, only the progress dialog is dismissed and no retry dialog
                    // appears.
                    val message = response.message ?: return@observe
                    showDialogN(this, R.layout.dialog_common) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)
                            ?.text = message
                        findViewById<AppCompatButton>(R.id.submitLBTN)
                            ?.text = this@EditAddParentActivity.getStr(R.string.retry)
                        findViewById<AppCompatButton>(R.id.submitLBTN)
                            ?.setSafeOnClickListener {
                                // Retry only reissues the list request. The observers are already
                                // attached, so the result reaches the same handler.
                                dismissLoader()
                                getParentsList()
                            }
                    }
                }
            }
        }

        // This stream carries the result of submitting the access choices.
        parentListViewModel.addParentResponse.observe(this) { response ->
            when (response.status) {
                Status.LOADING -> {
                    this.hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Success closes the screen without a toast. On ERROR the screen and the
                    // chosen statuses stay, so the user can submit again.
                    finish()
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(this, response.message!!, "2")
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    showToasty(this, response.message!!, "2")
                    parentListViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = response.message ?: return@observe
                    showDialogN(this, R.layout.dialog_common) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)
                            ?.text = message
                        findViewById<AppCompatButton>(R.id.submitLBTN)
                            ?.text = this@EditAddParentActivity.getStr(R.string.retry)
                        findViewById<AppCompatButton>(R.id.submitLBTN)
                            ?.setSafeOnClickListener {
                                dismissLoader()
                                // Retry resends the map built from the current field values.
                                // Choices made since the failure are included.
                                callAddAccessApi()
                            }
                    }
                }
            }
        }
    }


    /**
     * The data must be non-null. When it has at least one entry, the title, submit button and list
     * are shown with a new adapter. An empty list shows only ll_no_data_tutor, so submit is
     * hidden.
     */
    fun setData(data: List<ShowParentResponse.Data>?) {
        accessList.clear()
        if (data!!.size > 0) {
            visible(tv_title)
            visible(btn_submit)
            visible(rv_tutor)
            gone(img_edit)
            gone(ll_no_data_tutor)
            gone(ll_create_contact)
            // This activity is passed as the row callback receiver, and its onToDoClick and
            // related methods update the shared fields.
            rv_tutor.adapter = ParentsAdapter(this, data, this)
        } else {
            gone(tv_title)
            gone(btn_submit)
            gone(rv_tutor)
            gone(img_edit)
            visible(ll_no_data_tutor)
            gone(ll_create_contact)
        }
    }

    /**
     * Starts the request; the observers that render its result are attached only once.
     */
    fun getParentsList() {
        // The request is started before the observers attach. LiveData gives a newly active
        // observer the latest value, so a result is not missed.
        parentListViewModel.getParentsAccess()
        setUpObserver()
    }

    private fun callAddAccessApi() {
        // The keys are sent as they stand. An unchosen status goes out as "".
        val map: Map<String, String> = mapOf(
            "parent_id" to this.parentId,
            "to_do_list" to this.toDoList,
            "celender" to this.calendar,
            "classroom" to this.classRoom,
            "coin" to this.coin
        )
        parentListViewModel.addParents(map)
        setUpObserver()
    }

    /**
     * Another parent's row starts that parent's choices afresh, so the statuses chosen for one
     * parent are never sent under another's id.
     */
    private fun setParent(id: String) {
        // For example, to-do "yes" is chosen for parent A and then a calendar choice is made for
        // parent B. To-do is cleared to "", and only B's calendar is sent unless more choices
        // follow.
        if (id != this.parentId) {
            toDoList = ""
            calendar = ""
            classRoom = ""
            coin = ""
        }
        this.parentId = id
    }

    /**
     * Each callback overwrites one status of the row's parent.
     */
    override fun onToDoClick(listPosition: Int, status: String, id: String) {
        setParent(id)
        toDoList = status
    }

    override fun onCalendarClick(listPosition: Int, status: String, id: String) {
        setParent(id)
        calendar = status
    }

    override fun onCoin(listPosition: Int, status: String, id: String) {
        setParent(id)
        coin = status
    }

    override fun onClassroom(listPosition: Int, status: String, id: String) {
        setParent(id)
        classRoom = status
    }

    /**
     * A plain row tap only selects the parent, and that clears the statuses when the id changes.
     */
    override fun onItemClick(listPosition: Int, id: String) {
        setParent(id)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter's shared checkbox references would otherwise keep this screen's rows alive.
        with(ParentsAdapter) {
            chkToDoYes = null
            chkToDoNo = null
            chkCalYes = null
            chkCalNo = null
            chkCoinYes = null
            chkCoinNo = null
            chkClassYes = null
            chkClassNo = null
        }
    }
}
