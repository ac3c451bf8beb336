/*
 * Shows one group's detail screen: it reads the group id from the launching intent, asks
 * GrpInfoViewModel for the group's details, and fills the header, description, participant count
 * and member list. The screen can also leave the group or remove a member, and each of these goes
 * through a confirmation dialog first. Every request method sends its request and then calls
 * setUpObserver, and a flag makes sure the three response streams are observed only once. Member
 * removal starts in the list adapter, which calls back through OnDeleteUser; that callback stores
 * the chosen user in fields that the dialog and removeUser read later. Each response status leads
 * to one of these: the progress dialog, a toast, a network-error dialog, or a logout that returns
 * to LoginActivity.
 */
package com.dradalor.ui.student.group_info

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.GrpDetailResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.group_info.ViewModel.GrpInfoViewModel
import com.dradalor.ui.student.member_list.MemeberListActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.start2
import com.dradalor.utils.visible
import com.google.android.material.appbar.AppBarLayout
import com.cynenix.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_group_info.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Implements OnDeleteUser so the member adapter, which gets this activity as a listener in
 * setData, can ask for a user's removal.
 */
class GroupInfoActivity : BaseActivity(), OnDeleteUser {


    /**
     * Filled from the GRP_ID extra in setUi and sent as "group_id" in every request; it stays
     * empty if the intent has no extras.
     */
    var grpId = ""
    /**
     * Set by onDeleteUser before removeUserDialog reads it, so the dialog always names the user
     * chosen last.
     */
    var user_name = ""
    /**
     * Set by onDeleteUser and read by removeUser when the dialog is confirmed, so it must be
     * assigned before that dialog opens.
     */
    var user_id = ""

    /**
     * setUpObserver runs after every request. Without this flag each call would add another
     * observer, so after two removals each response would be handled three times.
     */
    private var observersAdded = false

    private val grpInfoViewModel: GrpInfoViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_group_info)
        setUi()
    }

    /**
     * FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen bounds. It is set only on
     * KitKat and newer.
     */
    fun setFullScreen() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
    }

    fun setUi() {
        setFullScreen()
        progressDialog = MyCustomProgressDialog(this)
        // A missing extra makes getString return null, and toString turns that into the text
        // "null", which then becomes grpId.
        intent.extras?.let {
            grpId = it.getString(GRP_ID).toString()
        }
        // Opens the member list for this group and finishes this screen, so going back does not
        // return to this stale view.
        ll_add_member.setSafeOnClickListener {
            start2(this, MemeberListActivity.getStartIntent(this, grpId))
            this.finish()
        }

        cvExitGroup.setSafeOnClickListener {
            exitGrpDialog()
        }

        setSupportActionBar(toolbar1)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar1.title = "Maths Group"
        toolbar1.setTitleTextAppearance(this, R.style.titleToolbarStyle)
        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            }
        })
        // The first detail request; it also registers the observers through setUpObserver.
        getGrpDetail()


    }

    companion object {

        /**
         * The extra key shared by getStartIntent, which writes it, and setUi, which reads it.
         */
        const val GRP_ID = "grp_id"

        fun getStartIntent(context: Context, grpId: String): Intent {
            return Intent(context, GroupInfoActivity::class.java).putExtra(GRP_ID, grpId)
        }
    }

    /**
     * Applies the slide transition and finishes without calling super.
     */
    override fun onBackPressed() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    //click on toolbar back button
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    fun setUpObserver() {
        if (observersAdded) return
        observersAdded = true

        grpInfoViewModel.grpDetailResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(this)
                    try {
                        // Any exception from show is swallowed, so a failed show does not stop the
                        // rest of the response handling.
                        progressDialog.show()
                    } catch (e: Exception) {
                    }

                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Assumes that a SUCCESS response carries data; a null value here throws.
                    val data = it.data!!
                    setData(data.data)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(this, it.message!!, "2")
                }

                // Clears the stored prefs, logs out through the view model, opens the login screen
                // and closes this one.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(this, it.message!!, "2")

                    grpInfoViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // The error dialog appears only when a message is present; a null message
                    // dismisses the progress dialog and shows nothing.
                    it.message?.let { message ->
                        showDialogN(
                            this,
                            R.layout.dialog_common
                        ) {
                            findViewById<TextView>(R.id.tvMessage).text = message
                        }
                    }
                }

                else -> {}
            }
        }

        // When leaving the group succeeds, the app opens the dashboard with the "chat" argument
        // and finishes this screen, since the user is no longer a member.
        grpInfoViewModel.exitGrpResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(this)
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }

                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    start2(this, StDashboardActivity.getStartIntent(this, "chat"))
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

                    grpInfoViewModel.logout()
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
                            findViewById<TextView>(R.id.tvMessage).text = message
                        }
                    }
                }

                else -> {}
            }
        }

        // When a removal succeeds, the app fetches the group details again so the member list and
        // count show the change.
        grpInfoViewModel.removeUserResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(this)
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }

                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    getGrpDetail()

                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(this, it.message!!, "2")
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(this, it.message!!, "2")

                    grpInfoViewModel.logout()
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
                            findViewById<TextView>(R.id.tvMessage).text = message
                        }
                    }
                }

                else -> {}
            }
        }
    }

    fun setData(data: GrpDetailResponse.Data?) {
        // A missing field becomes the text "null" through toString. For example, a null groupName
        // shows "null" as the title.
        toolbar_layout.title = data?.groupDetail?.groupName.toString()

        Glide.with(this).load(data?.groupDetail?.profile.toString()).into(img_grp)
        tv_grp_description.text = data?.groupDetail?.description.toString()
        // A totalUsers of 5 gives "5 Participants", and a null value gives "null Participants".
        tv_total_user.text = "${data?.groupDetail?.totalUsers} Participants"

        // A null groupUsers throws here. With an empty list the adapter is not replaced, so the
        // RecyclerView keeps whatever it showed before.
        if (data?.groupUsers!!.size > 0) {

            // The adapter gets only the non-null users, the admin flag, the admin id and the
            // invite status as strings, this activity as the delete listener, and the add-member
            // row and v1 views.
            rv_grp.adapter = GrpInfoAdapter(
                this, data.groupUsers!!.filterNotNull(),
                data.groupDetail?.isAdmin.toString(), this,
                data.groupDetail?.groupAdmin.toString(), data.groupDetail?.inviteStatus.toString(),
                ll_add_member, v1
            )
        }


        // The content container becomes visible only after all fields have been filled.
        visible(cl_grp)
    }

    internal fun getGrpDetail() {
        // Builds the request map with the single entry group_id mapped to grpId.
        var map: HashMap<String, String>? = HashMap()
        map?.put("group_id", grpId)
        grpInfoViewModel.getGroupDetail(map!!)
        setUpObserver()
    }

    internal fun exitGrp() {
        var map: HashMap<String, String>? = HashMap()
        map?.put("group_id", grpId)
        grpInfoViewModel.exitGrp(map!!)
        setUpObserver()
    }

    /**
     * Shows a centered, full-width confirmation dialog with a transparent background that the back
     * button cannot dismiss. Only Yes starts exitGrp, after the dialog closes.
     */
    private fun exitGrpDialog() {

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(
            android.R.color.transparent
        )
        dialog.setCancelable(false)

        val lpWindow: WindowManager.LayoutParams = WindowManager.LayoutParams()
        lpWindow.copyFrom(dialog.getWindow()!!.getAttributes())
        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT
        lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        lpWindow.gravity = Gravity.CENTER
        dialog.getWindow()!!.setAttributes(lpWindow)

        val tvNo = dialog.findViewById(R.id.tvNo) as TextView
        val tvYes = dialog.findViewById(R.id.tvYes) as TextView
        val tvMessage = dialog.findViewById(R.id.tvMessage) as TextView
        tvMessage.text = getString(R.string.exit_grp_desc)

        tvNo.setOnClickListener {
            dialog.dismiss()
        }

        tvYes.setOnClickListener {
            dialog.dismiss()
            exitGrp()
        }

        dialog.show()


    }

    /**
     * Sends group_id together with the user_id stored by onDeleteUser; if it ran before any
     * callback, user_id would still be the empty string.
     */
    internal fun removeUser() {
        var map: HashMap<String, String>? = HashMap()
        map?.put("group_id", grpId)
        map?.put("user_id", user_id)
        grpInfoViewModel.removeUser(map!!)
        setUpObserver()
    }

    /**
     * Reuses the exit dialog layout, but the message names the user to remove and Yes calls
     * removeUser.
     */
    private fun removeUserDialog() {

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(
            android.R.color.transparent
        )
        dialog.setCancelable(false)

        val lpWindow: WindowManager.LayoutParams = WindowManager.LayoutParams()
        lpWindow.copyFrom(dialog.getWindow()!!.getAttributes())
        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT
        lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        lpWindow.gravity = Gravity.CENTER
        dialog.getWindow()!!.setAttributes(lpWindow)

        val tvNo = dialog.findViewById(R.id.tvNo) as TextView
        val tvYes = dialog.findViewById(R.id.tvYes) as TextView
        val tvMessage = dialog.findViewById(R.id.tvMessage) as TextView
        // For a user_name of "A" this shows "Remove A from the conversation?".
        tvMessage.text = "Remove ${user_name} from the conversation?"

        tvNo.setOnClickListener {
            dialog.dismiss()
        }

        tvYes.setOnClickListener {
            dialog.dismiss()
            removeUser()
        }

        dialog.show()


    }

    /**
     * Ignores listPosition, stores the id and name, and asks for confirmation; nothing is sent
     * until Yes is pressed.
     */
    override fun onDeleteUser(listPosition: Int, userId: String, userName: String) {
        user_id = userId
        user_name = userName
        removeUserDialog()
    }
}
