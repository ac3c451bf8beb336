/*
 * Shows a list of parents, each with access toggles, and sends the chosen access settings for one
 * parent to the server. Toggles reported by `ParentAccessAdapter` come back through the
 * `OnCheckClick` callbacks and are stored in the activity's string fields. The submit button packs
 * those fields into a map for `addParents`. Two LiveData observers, registered once, handle the
 * list result and the submit result. Each observer switches between a progress dialog, the list or
 * an empty view, a toast, a retry dialog, or a redirect to login.
 */
package com.dradalor.ui.student.add_parents

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout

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
import com.dradalor.ui.student.tutor_page.ParentAccessAdapter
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
import com.cynenix.ui.base.BaseActivity

import de.hdodenhof.circleimageview.CircleImageView

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Implements `OnCheckClick` and passes itself to each `ParentAccessAdapter` it builds, so every
 * toggle on a row lands in this activity's fields.
 */
class AddParentsActivity : BaseActivity(), ParentAccessAdapter.OnCheckClick {
    private val parentListViewModel: ParentListViewModel by viewModel()

    /**
     * Id of the parent whose row last reported a toggle. It stays empty until the first toggle,
     * and the four status fields below always belong to this id.
     */
    var parentId = ""
    /**
     * Each status stays an empty string until a toggle for that category arrives, and it is
     * cleared again whenever a different parent is chosen.
     */
    var calendar = ""
    var toDoList = ""
    var classRoom = ""
    var coin = ""

    /**
     * `setUpObserver` runs on every fetch and every submit. This flag stops the observers from
     * being added again, which would make each response be handled several times, for example
     * starting the dashboard twice.
     */
    private var observersRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Uses the `fragment_tutor` layout as the activity's content view.
        setContentView(R.layout.fragment_tutor)
        setUi()
    }

    /**
     * Also reached from the toolbar back icon, so both paths just close this screen.
     */
    override fun onBackPressed() {
        finish()
    }

    fun setUi() {
        // Hides the dashboard's bottom navigation through its static reference while this screen
        // is shown.
        gone(StDashboardActivity.bottomNavigationView)

        // Must be assigned here in `onCreate`, before `onResume` triggers the first request,
        // because both observers call `show` and `dismiss` on it.
        progressDialog = MyCustomProgressDialog(this)

        gone(findViewById<ImageView>(R.id.img_notification_toolbar))
        findViewById<ImageView>(R.id.img_menu).setImageResource(R.drawable.ic_back1)

        findViewById<ImageView>(R.id.img_menu).setSafeOnClickListener {
            hideKeyboard(this)
            onBackPressed()
        }

        findViewById<CircleImageView>(R.id.img_profile).setSafeOnClickListener {
            startActivity(
                Intent(
                    this, StProfileActivity::class.java
                )
            )
        }

        findViewById<ImageView>(R.id.img_edit).setSafeOnClickListener {
            startActivity(
                Intent(
                    this, EditAddParentActivity::class.java
                )
            )
        }

        // Submits whatever statuses are stored at the moment of the tap. Categories that were not
        // touched are sent as empty strings.
        findViewById<AppCompatButton>(R.id.btn_submit).setSafeOnClickListener {
            Log.d("status", toDoList)
            Log.d("status", calendar)
            Log.d("status", classRoom)
            Log.d("status", coin)
            callAddAccessApi()
        }
    }

    fun setUpObserver() {
        if (observersRegistered) return
        observersRegistered = true
        parentListViewModel.parentAccessResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(this)
                    // `show` can throw while the window cannot host a dialog. The exception is
                    // swallowed so the request carries on without a loader.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                        // the dialog may not be showable at this point; ignore
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Drops null entries from the returned list before handing it to `setData`.
                    setData(it.data!!.data?.filterNotNull())
                }

                // A failed fetch uses the same view state as an empty list, plus a toast with the
                // server message.
                Status.ERROR -> {
                    progressDialog.dismiss()
                    gone(findViewById<AppCompatTextView>(R.id.tv_title))
                    gone(findViewById<AppCompatButton>(R.id.btn_submit))
                    gone(findViewById<RecyclerView>(R.id.rv_tutor))
                    gone(findViewById<ImageView>(R.id.img_edit))
                    visible(findViewById<LinearLayout>(R.id.ll_no_data_tutor))
                    gone(findViewById<LinearLayout>(R.id.ll_create_contact))
                    showToasty(this, it.message!!, "2")
                }

                // Clears stored preferences, logs out through the view model, opens login and
                // finishes, so going back cannot return to this screen.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(this, it.message!!, "2")
                    parentListViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()

                    it.message?.let { message ->
                        showDialogN(
                            this,
                            R.layout.dialog_common
                        ) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                message
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = getStr(
                                this@AddParentsActivity,
                                R.string.retry
                            )
                            // Retry fetches the list again. The `setUpObserver` call inside
                            // `getParentsList` returns at once because the flag is already set.
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                getParentsList()
                            }
                        }
                    }
                }

                else -> {
                }
            }
        }

        parentListViewModel.addParentResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(this)
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                        // the dialog may not be showable at this point; ignore
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // On a successful submit, opens the dashboard with `is_show` set to "true" and
                    // closes this screen.
                    startActivity(
                        Intent(
                            this@AddParentsActivity, StDashboardActivity::class.java
                        ).putExtra("is_show", "true")
                    )
                    finish()
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(this, it.message!!, "2")
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(this, it.message!!, "2")
                    parentListViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()

                    it.message?.let { message ->
                        showDialogN(
                            this,
                            R.layout.dialog_common
                        ) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                message
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = getStr(
                                this@AddParentsActivity,
                                R.string.retry
                            )
                            // Retry resends using the current field values, so the statuses chosen
                            // before the failure go out again unchanged.
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                callAddAccessApi()
                            }
                        }
                    }
                }

                else -> {
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the screen resumes, for example after returning from
        // `EditAddParentActivity`, so the list reflects any edits.
        getParentsList()
        parentListViewModel.getUserFromPref()
        // Removes the previous observer first, so repeated resumes do not stack several image
        // loads per user update.
        parentListViewModel.user.removeObservers(this)
        parentListViewModel.user.observe(this) {
            Glide.with(this).load(it.profileImage)
                .into(findViewById<ImageView>(R.id.img_profile))
        }
    }

    /**
     * A non-empty list shows the title, submit button, list and edit icon. An empty list shows
     * only `ll_no_data_tutor`. `ll_create_contact` is hidden either way, and a fresh adapter
     * replaces the old one on each call.
     */
    fun setData(data: List<ShowParentResponse.Data>?) {
        if (data!!.isNotEmpty()) {
            visible(findViewById<AppCompatTextView>(R.id.tv_title))
            visible(findViewById<AppCompatButton>(R.id.btn_submit))
            visible(findViewById<RecyclerView>(R.id.rv_tutor))
            visible(findViewById<ImageView>(R.id.img_edit))
            gone(findViewById<LinearLayout>(R.id.ll_no_data_tutor))
            gone(findViewById<LinearLayout>(R.id.ll_create_contact))
            findViewById<RecyclerView>(R.id.rv_tutor).adapter =
                ParentAccessAdapter(this, data, this)
        } else {
            gone(findViewById<AppCompatTextView>(R.id.tv_title))
            gone(findViewById<AppCompatButton>(R.id.btn_submit))
            gone(findViewById<RecyclerView>(R.id.rv_tutor))
            gone(findViewById<ImageView>(R.id.img_edit))
            visible(findViewById<LinearLayout>(R.id.ll_no_data_tutor))
            gone(findViewById<LinearLayout>(R.id.ll_create_contact))
        }
    }

    /**
     * Swaps whatever is in `frmContainer` for the given fragment. `commit` schedules the
     * transaction rather than running it immediately.
     */
    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frmContainer, fragment).commit()
    }

    fun getParentsList() {
        parentListViewModel.getParentsAccess()
        setUpObserver()
    }

    private fun callAddAccessApi() {
        // Example: the user sets to-do "1" on parent "7" and touches nothing else. The map then
        // holds parent_id "7", to_do_list "1", and "" for the other three keys.
        val hashMap = mapOf(
            "parent_id" to parentId,
            "to_do_list" to toDoList,
            "celender" to calendar,
            "classroom" to classRoom,
            "coin" to coin
        )
        parentListViewModel.addParents(hashMap)
        setUpObserver()
    }

    /**
     * A status set on another parent's row starts that parent's choices afresh, so the statuses
     * chosen for one parent are never sent under another's id.
     */
    private fun setParent(id: String) {
        // Example: to-do "1" is set on parent A, then calendar "0" on parent B. The to-do value is
        // cleared, parentId becomes B, and a submit sends only calendar "0" for B.
        if (id != parentId) {
            toDoList = ""
            calendar = ""
            classRoom = ""
            coin = ""
        }
        parentId = id
    }

    /**
     * `setParent` must run before the status is stored. If the order were reversed, switching
     * parents would wipe the status that was just recorded.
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
}
