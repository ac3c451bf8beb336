/*
 * Runs the parent dashboard: a navigation drawer whose entries swap fragments into frmContainer,
 * gated by access flags that the view model fetches for the signed-in parent. setUi reads the
 * IS_SHOW extra and loads the stored user into the drawer header. When the user LiveData emits, it
 * requests access for that parent id, and the accessResponse observer stores the flags and picks
 * the first screen. The string fields isAccepted, isToDo, isCalendar, isClassroom and isCoin are
 * state shared between that observer and the drawer click handlers, which read them later. Logout
 * ends on LoginActivity either through a network request answered in logoutResponse or, when
 * StSignUpFragment.isLogout is "true", through a local three-second delayed clearing of
 * preferences.
 */
package com.dradalor.ui.parents.parents_dashboard

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.pa_calendar.PaCalendarFragment
import com.dradalor.ui.parents.pa_classroom.PaClassFragment
import com.dradalor.ui.parents.pa_notification.PaNotificationFragment
import com.dradalor.ui.parents.pa_setting.PaSettingFragment
import com.dradalor.ui.parents.parents_dashboard.ViewModel.PaDashboardViewModel
import com.dradalor.ui.parents.parents_sign_up.ParentsSignUpFragment
import com.dradalor.ui.parents.referal_code.PaReferCodeFrgment
import com.dradalor.ui.parents.to_do_list.PaToDoFragment
import com.dradalor.ui.selection.SelectionActivity
import com.dradalor.ui.student.st_sign_up.StSignUpFragment
import com.dradalor.utils.BaseFragmentTutor
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.WebConstant
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.getStr
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_parents_dashboard.*
import org.koin.android.viewmodel.ext.android.viewModel

class ParentsDashboardActivity : BaseActivity() {
    /**
     * Koin supplies the view model, which holds the user LiveData plus the access and logout
     * response streams observed below.
     */
    private val paDashBoardViewModel: PaDashboardViewModel by viewModel()
    /**
     * Filled from the IS_SHOW extra in setUi; it stays empty when the intent carries no extras.
     */
    var isShow: String = ""
    /**
     * Bound to the main looper so the delayed logout redirect runs on the UI thread; onDestroy
     * clears it.
     */
    private val logoutHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parents_dashboard)

        setUi()
    }

    override fun onDestroy() {
        // A null token removes every pending callback, so a queued delayed logout cannot start
        // LoginActivity or call finish after the activity is destroyed.
        logoutHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


    /**
     * Loads the user from preferences into the LiveData, then rebinds name, mobile and profile
     * image on every emission of that user.
     */
    fun setData() {
        paDashBoardViewModel.getUserFromPref()
        paDashBoardViewModel.user.observe(this) {
            tv_parent_name.text = it.name
            tv_parent_no.text = it.mobile
            Glide.with(this).load(it.profileImage).into(img_parent_profile)
        }
    }

    /**
     * Each flag holds the String form of a server value and is empty until the first successful
     * access response. Example before that response: tapping calendar finds isAccepted "" (not
     * "0") and isCalendar "" (not "yes"), so it toggles the drawer and shows the ask-student
     * toast.
     */
    var isAccepted = ""
    var isToDo = ""
    var isCalendar = ""
    var isClassroom = ""
    var isCoin = ""
    /**
     * Each user emission posts a fresh access request keyed by "parent_id". setUpObserver is
     * called only from here, and each call adds another pair of observers, so this runs once per
     * onCreate.
     */
    private fun getAccess() {
        paDashBoardViewModel.user.observe(this) {
            val map = mapOf("parent_id" to it.id.toString())
            paDashBoardViewModel.getAccess(map)
        }
        setUpObserver()
    }

    /**
     * Order matters: progressDialog must exist before any observer calls show or dismiss, and
     * setData loads the user before getAccess observes it to request access.
     */
    fun setUi() {
        WebConstant.SHOW_POPUP_PUSH = "home"
        progressDialog = MyCustomProgressDialog(this)
        // getString returns null when the key is absent, and toString then gives the text "null"
        // rather than an empty string.
        if (intent.extras != null) {
            isShow = intent.extras!!.getString(IS_SHOW).toString()
        }
        setData()
        getAccess()
        setNavigation()
    }


    /**
     * Each drawer entry closes the drawer, sets the status bar colour and replaces the content
     * fragment. Gated entries first test isAccepted for "0", then their own flag for "yes".
     */
    fun setNavigation() {
        ll_add_student.setSafeOnClickListener {
            toggleDrawer()
            // statusBarColor needs API 21. The bar only shows the colour when system bar
            // backgrounds are drawn and the translucent status flag is cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.statusBarColor = resources.getColor(R.color.white)
            }
            // Only this path passes the "isAdd" argument; the sign-up fragment created from the
            // access response gets no arguments.
            val bundle = Bundle()
            bundle.putString("isAdd", "true")
            val signupFragment = ParentsSignUpFragment()
            signupFragment.arguments = bundle
            replaceFragment(signupFragment)
        }


        ll_student_to_do_list.setSafeOnClickListener {
            // On "0" the toast is shown without toggling the drawer, so the drawer stays open.
            if (isAccepted == "0") {
                showToasty(this, getString(R.string.waiting_request_desc), "2")
            } else {
                if (isToDo == "yes") {
                    toggleDrawer()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        window.statusBarColor = resources.getColor(R.color.white)
                    }
                    replaceFragment(PaToDoFragment())
                } else {
                    toggleDrawer()
                    showToasty(
                        this,
                        "Please ask to your student to provide to do list access",
                        "2"
                    )
                }
            }
        }
        img_back_nav.setSafeOnClickListener {
            toggleDrawer()
        }

        // Coins is the one gated entry that uses app_color for the status bar instead of white.
        ll_coins.setSafeOnClickListener {
            if (isAccepted == "0") {
                showToasty(this, getString(R.string.waiting_request_desc), "2")
            } else {
                if (isCoin == "yes") {
                    toggleDrawer()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        window.statusBarColor = resources.getColor(R.color.app_color)
                    }
                    replaceFragment(PaReferCodeFrgment())
                } else {
                    toggleDrawer()
                    showToasty(this, "Please ask to your student to provide coin access", "2")
                }
            }
        }

        // Notifications has no access check and is reachable even while the request is still
        // pending.
        ll_notifications.setSafeOnClickListener {
                toggleDrawer()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.statusBarColor = resources.getColor(R.color.app_color)
                }
                replaceFragment(PaNotificationFragment())
        }
        ll_student_exam.setSafeOnClickListener {
            if (isAccepted == "0") {
                showToasty(this, getString(R.string.waiting_request_desc), "2")
            } else {
                if (isClassroom == "yes") {
                    toggleDrawer()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        window.statusBarColor = resources.getColor(R.color.white)
                    }
                    replaceFragment(PaClassFragment())
                } else {
                    toggleDrawer()
                    showToasty(this, "Please ask to your student to provide classroom access", "2")
                }
            }
        }
        ll_student_cal.setSafeOnClickListener {
            if (isAccepted == "0") {
                showToasty(this, getString(R.string.waiting_request_desc), "2")
            } else {
                if (isCalendar == "yes") {
                    toggleDrawer()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        window.statusBarColor = resources.getColor(R.color.white)
                    }
                    replaceFragment(PaCalendarFragment())

                } else {
                    toggleDrawer()
                    showToasty(this, "Please ask to your student to provide calendar access", "2")
                }
            }
        }

        // Despite the view name, this entry opens the settings fragment, also without any access
        // check.
        ll_notification.setSafeOnClickListener {
            toggleDrawer()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.statusBarColor = resources.getColor(R.color.white)
            }
            replaceFragment(PaSettingFragment())
        }

        ll_logout.setSafeOnClickListener {
            toggleDrawer()
            logoutDialog()
        }
    }

    /**
     * Looks the drawer up on each call and flips its state, so a handler that runs while the
     * drawer is closed opens it instead.
     */
    fun toggleDrawer() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    /**
     * replace removes whatever fragment is in frmContainer. Nothing is added to the back stack,
     * and commit applies the change asynchronously.
     */
    private fun replaceFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frmContainer, fragment)
        transaction.commit()
    }

    companion object {
        const val IS_SHOW = "is_show"

        /**
         * Builds the intent whose IS_SHOW extra setUi later reads into isShow.
         */
        fun getStartIntent(context: Context, isShow: String): Intent {
            return Intent(context, ParentsDashboardActivity::class.java).putExtra(IS_SHOW, isShow)
        }
    }

    /**
     * Sends the request; the response observers registered in setUpObserver handle the result.
     */
    private fun logout() {
        paDashBoardViewModel.logoutStudent()
    }

    /**
     * Both observers map a status-wrapped response onto the progress dialog, toasts, a retry
     * dialog or a forced return to login.
     */
    fun setUpObserver() {
        paDashBoardViewModel.logoutResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard(this)
                    // Any exception from showing the dialog is swallowed, so a failed show does
                    // not stop the response handling.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Preferences are cleared before the view model logout and navigation; finish
                    // then removes the dashboard so back cannot return to it.
                    Prefs.clearAllData(this)
                    showToasty(this, it.data?.message.toString(), "1")
                    paDashBoardViewModel.logout()
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    // The ERROR branch needs a non-null message, because the !! throws
                    // NullPointerException on a null one.
                    showToasty(this@ParentsDashboardActivity, it.message!!, "2")
                }
                // UNAUTHORIZED is handled like a successful logout: stored data is cleared and the
                // user is sent to LoginActivity.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(this@ParentsDashboardActivity, it.message!!, "2")
                    paDashBoardViewModel.logout()
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // With a null message no retry dialog appears and only the progress dialog is
                    // dismissed.
                    it.message?.let { message ->
                        this.showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)
                                ?.apply { text = message }

                            findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                                // The same button is looked up twice; the first lookup sets the
                                // retry label and the second attaches the click handler.
                                text = getStr(this@ParentsDashboardActivity, R.string.retry)
                            }
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                                setSafeOnClickListener {
                                    dismissLoader()
                                    // Retry re-sends the logout request, and its outcome returns
                                    // to this same observer.
                                    logout()
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        }

        paDashBoardViewModel.accessResponse.observe(this) {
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
                    // toString on a missing value yields "null", which matches neither "0" nor
                    // "yes". Example: with no access object, isCalendar becomes "null" and the
                    // calendar entry shows the ask-student toast.
                    isAccepted = it.data?.data?.isAccepted.toString()
                    isCalendar = it.data?.data?.access?.celender.toString()
                    isCoin = it.data?.data?.access?.coin.toString()
                    isClassroom = it.data?.data?.access?.classroom.toString()
                    isToDo = it.data?.data?.access?.toDoList.toString()

                    // "0" is the same value the click handlers answer with the waiting-request
                    // message. Here it reveals the add-student entry and opens sign-up.
                    if (it.data?.data?.isAccepted == "0") {
                        ll_add_student.visible()
                        replaceFragment(ParentsSignUpFragment())
                    } else {
                        ll_add_student.gone()
                        if (it.data?.data?.access?.toDoList == "yes") {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                                window.statusBarColor = resources.getColor(R.color.white)
                            }
                            replaceFragment(PaToDoFragment())
                        } else if (it.data?.data?.access?.celender == "yes") {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                                window.statusBarColor = resources.getColor(R.color.white)
                            }
                            replaceFragment(PaCalendarFragment())
                        } else if (it.data?.data?.access?.coin == "yes") {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                                window.statusBarColor = resources.getColor(R.color.app_color)
                            }
                            replaceFragment(PaReferCodeFrgment())
                        } else if (it.data?.data?.access?.classroom == "yes") {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                                window.statusBarColor = resources.getColor(R.color.white)
                            }
                            replaceFragment(PaClassFragment())
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                                window.statusBarColor = resources.getColor(R.color.white)
                            }
                            replaceFragment(ParentsSignUpFragment())
                        }


                    }
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(this@ParentsDashboardActivity, it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(this@ParentsDashboardActivity, it.message!!, "2")
                    paDashBoardViewModel.logout()
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                // Retry here re-requests access for the current user.
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        this.showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)
                                ?.apply { text = message }

                            findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                                text = getStr(this@ParentsDashboardActivity, R.string.retry)
                            }
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                                setSafeOnClickListener {
                                    dismissLoader()
                                    // When the user LiveData has no value, retry sends nothing.
                                    paDashBoardViewModel.user.value?.let { user ->
                                        paDashBoardViewModel.getAccess(mapOf("parent_id" to user.id.toString()))
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * The confirmation uses the shared exit layout with its title replaced by the logout text. Yes
     * picks between a local logout and the server request.
     */
    @SuppressLint("SetTextI18n")
    private fun logoutDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        // The transparent window background lets the layout's own shape show, and the params
        // copied below widen the dialog to full width and centre it.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside taps do not dismiss the dialog, so only No or Yes close it.
        dialog.setCancelable(false)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        val noBtn: TextView = dialog.findViewById(R.id.tvNo)
        val yesBtn: TextView = dialog.findViewById(R.id.tvYes)
        val tvTitle: TextView = dialog.findViewById(R.id.tv_logout)
        tvTitle.text = getString(R.string.logout_desc)

        noBtn.setOnClickListener { dialog.dismiss() }
        yesBtn.setOnClickListener {
            dialog.dismiss()
            // StSignUpFragment.isLogout is a shared static flag. When it is "true", logout stays
            // local and sends no request, and the flag is reset to "false" once the delay ends.
            if (StSignUpFragment.isLogout == "true") {
                progressDialog.show()
                Prefs.clearAllData(this)
                // After 3000 ms the redirect runs on logoutHandler, which onDestroy clears, so it
                // only fires while the activity is alive.
                logoutHandler.postDelayed({
                    progressDialog.dismiss() // Dismiss the progress dialog
                    StSignUpFragment.isLogout = "false" // Set logout state to "false"
                    paDashBoardViewModel.logout()
                    val intent = Intent(
                        this@ParentsDashboardActivity,
                        LoginActivity::class.java
                    ) // Redirect to login activity
                    startActivity(intent)
                    finish() // Finish current activity
                }, 3000) // Delay for 3 seconds
            } else {
                logout() // Perform logout
            }
        }
        dialog.show()
    }


    /**
     * Forwards the back event to every fragment in the manager that extends BaseFragmentTutor.
     */
    private fun tellFragments() {
        val fragments = supportFragmentManager.fragments
        for (f in fragments) {
            if (f is BaseFragmentTutor) f.onBackPressed()
        }
    }

    /**
     * super is not called, so the back press never pops fragments or finishes the activity by
     * default. A null user value makes it a no-op, type "parent" asks to exit, and any other type
     * returns to SelectionActivity.
     */
    override fun onBackPressed() {
        paDashBoardViewModel.user.value?.let {
            Log.e("type", it.type.toString())
            if (it.type == "parent"){
                exitDialog()
            }else{
                startActivity(Intent(this, SelectionActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Reuses the logout dialog layout with its title left as the layout defines it. Yes finishes
     * only this activity and clears no stored data.
     */
    private fun exitDialog() {
        val dialog = Dialog(this@ParentsDashboardActivity)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        val noBtn: TextView = dialog.findViewById(R.id.tvNo)
        val yesBtn: TextView = dialog.findViewById(R.id.tvYes)
        val tvTitle: TextView = dialog.findViewById(R.id.tv_logout)


        noBtn.setOnClickListener { dialog.dismiss() }
        yesBtn.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }


}
