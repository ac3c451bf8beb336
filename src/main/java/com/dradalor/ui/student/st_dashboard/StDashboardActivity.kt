/*
 * Hosts the student's main screen: a drawer, a bottom navigation bar and the frmContainer whose
 * fragment each navigation action replaces. onCreate publishes the bar in the companion. setUi
 * then picks the first screen from the IS_SHOW extra, fills the drawer header from the stored user
 * and may show an ad popup, and setUpObserver watches the logout and ad-status responses of
 * StDashboardViewModel. Drawer rows either select a bottom item, whose listener does the
 * replacement, or replace the fragment directly. The ad popup's listeners set id and advStatus
 * before calling adStatus, and the retry dialogs repeat logout or adStatus.
 */
package com.dradalor.ui.student.st_dashboard

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.selection.SelectionActivity
import com.dradalor.ui.student.buddy.BuddyFragment
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.setting.SettingFragment
import com.dradalor.ui.student.st_calendar.StCalendarFragment
import com.dradalor.ui.student.st_classroom.StClassroomFragment
import com.dradalor.ui.student.st_dashboard.ViewModel.StDashboardViewModel
import com.dradalor.ui.student.st_exam.StExamFragment
import com.dradalor.ui.student.st_exam_score.StExamScoreFragment
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.ui.student.st_referral_code.StReferActivity
import com.dradalor.ui.student.st_sign_up.StSignUpFragment
import com.dradalor.ui.student.st_to_do_list.ToDoFragment
import com.dradalor.ui.student.subscription.SubscribePlanActivity
import com.dradalor.ui.student.tutor_page.TutorFragment
import com.dradalor.utils.AppConstants
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.WebConstant
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showAdViewDialog
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.cynenix.ui.base.BaseActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.viewmodel.ViewModelOwner
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The student's home: drawer, bottom navigation and the fragment container frmContainer.
 */
class StDashboardActivity : BaseActivity() {

    companion object {

        /**
         * Extra key that setUi reads to pick the first screen.
         */
        const val IS_SHOW = "is_show"

        /**
         * The screens hide and show this bar while their keyboards are open.
         */
        lateinit var bottomNavigationView: BottomNavigationView

        /**
         * isShow picks the first screen: "true" the to-do home, "chat" the buddy groups, "exam"
         * the exams, "cal" the calendar; anything else the sign-up.
         */
        fun getStartIntent(context: Context, isShow: String): Intent {
            return Intent(context, StDashboardActivity::class.java).putExtra(IS_SHOW, isShow)
        }
    }

    /**
     * Resolved lazily on first use through StDashboardViewModelProvider, with no qualifier or
     * parameters, and scoped to this activity by ActivityViewModelOwnerProvider.
     */
    val stDashBoardViewModel: StDashboardViewModel by lazy(
        StDashboardViewModelProvider(this, null, ActivityViewModelOwnerProvider(this), null)
    )

    /**
     * Read once from the launch extras; stays empty when there are none.
     */
    var isShow = ""
    /**
     * Filled by the user observer. Until that runs it is empty, and onBackPressed treats the user
     * as not a student.
     */
    var userType = ""

    /**
     * Kept so that onDestroy can cancel the delayed logout.
     */
    private var logoutJob: Job? = null

    /**
     * Inputs of adStatus(), set from the ad popup's extras.
     */
    var link: String = ""
    /**
     * The shown listeners set it to "open" or "close" just before calling adStatus.
     */
    var advStatus: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_st_dashboard)
        // Assigned before setUi, because openTab selects items on this bar, and the screens reach
        // the bar through the companion.
        bottomNavigationView = findViewById(R.id.bottomNavigationView)
        setUi()
        setUpObserver()
    }

    fun setUi() {
        WebConstant.SHOW_POPUP_PUSH = "home"
        // Created here because both observers and logoutDialog show it.
        progressDialog = MyCustomProgressDialog(this)

        val extras = intent.extras
        if (extras != null) {
            // A missing key gives null, which toString turns into "null"; with no extras at all,
            // isShow stays empty. Either way the sign-up screen opens below.
            isShow = extras.getString(IS_SHOW).toString()
        }
        setData()
        // The item listener must be set before openTab, since selecting an item is what replaces
        // the fragment.
        setNavigation()
        when (isShow) {
            "true" -> openTab(R.id.nav_home)
            "chat" -> openTab(R.id.nav_chat)
            "exam" -> openTab(R.id.nav_exam)
            "cal" -> openTab(R.id.nav_calendar)
            else -> replaceFragment(StSignUpFragment())
        }
        // Only the exact string "true" opens the ad popup.
        if (intent.getStringExtra("ad_show") == "true") {
            showAd()
        }
    }

    /**
     * Fills the drawer header from the stored user.
     */
    fun setData() {
        // Also run from onResume; removeObservers before observe keeps a single header observer
        // across those calls.
        stDashBoardViewModel.getUserFromPref()
        stDashBoardViewModel.user.removeObservers(this)
        stDashBoardViewModel.user.observe(this) { data ->
            userType = data.type.toString()
            findViewById<AppCompatTextView>(R.id.tv_st_name).text = data.name
            findViewById<AppCompatTextView>(R.id.tv_st_mobile).text = data.mobile
            Glide.with(this)
                .load(data.profileImage)
                .into(findViewById<CircleImageView>(R.id.img_st_profile))
        }
    }

    private fun showAd() {
        // AdOpenClickListener parses this value; a missing extra becomes "null".
        link = intent.getStringExtra("link").toString()
        showAdViewDialog(R.layout.dialog_adv) {
            // The popup then closes only through the ad image or the close icon, and each of these
            // reports its status.
            setCancelable(false)
            Picasso.with(this@StDashboardActivity).load(intent.getStringExtra("image"))
                .into(findViewById<ImageView>(R.id.img_adv))
            findViewById<AppCompatTextView>(R.id.tv_ad_title).text = intent.getStringExtra("title")
            findViewById<AppCompatTextView>(R.id.tv_ad_descriptions).text =
                intent.getStringExtra("desc")
            findViewById<ImageView>(R.id.img_adv)
                .setSafeOnClickListener(AdOpenClickListener(this@StDashboardActivity, this))
            findViewById<ImageView>(R.id.imgClose)
                .setSafeOnClickListener(AdCloseClickListener(this@StDashboardActivity, this))
        }
    }

    /**
     * Selecting a bottom item runs its listener, which replaces the fragment.
     */
    private fun openTab(itemId: Int) {
        bottomNavigationView.selectedItemId = itemId
    }

    fun setNavigation() {
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> replaceFragment(ToDoFragment())
                R.id.nav_classroom -> replaceFragment(StClassroomFragment())
                R.id.nav_calendar -> replaceFragment(StCalendarFragment())
                R.id.nav_exam -> replaceFragment(StExamFragment())
                R.id.nav_chat -> replaceFragment(BuddyFragment())
            }
            // Returning true marks the tapped item as selected for every id, including ids the
            // when does not handle.
            true
        }

        findViewById<ImageView>(R.id.img_back_nav).setSafeOnClickListener {
            toggleDrawer()
        }
        findViewById<LinearLayout>(R.id.ll_st_header).setSafeOnClickListener {
            // Each drawer row is tapped while the drawer is open, so toggleDrawer closes it before
            // navigating.
            toggleDrawer()
            startActivity(Intent(this, StProfileActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.ll_to_do).setSafeOnClickListener {
            toggleDrawer()
            openTab(R.id.nav_home)
        }
        findViewById<LinearLayout>(R.id.ll_classroom).setSafeOnClickListener {
            toggleDrawer()
            openTab(R.id.nav_classroom)
        }
        findViewById<LinearLayout>(R.id.ll_calendar).setSafeOnClickListener {
            toggleDrawer()
            openTab(R.id.nav_calendar)
        }
        findViewById<LinearLayout>(R.id.ll_exam).setSafeOnClickListener {
            toggleDrawer()
            openTab(R.id.nav_exam)
        }
        findViewById<LinearLayout>(R.id.ll_buddy).setSafeOnClickListener {
            toggleDrawer()
            openTab(R.id.nav_chat)
        }
        findViewById<LinearLayout>(R.id.ll_exam_score).setSafeOnClickListener {
            toggleDrawer()
            // Rows like this replace the fragment directly instead of selecting an item, so the
            // bottom bar keeps its earlier selection.
            replaceFragment(StExamScoreFragment())
        }
        findViewById<LinearLayout>(R.id.ll_parents_access).setSafeOnClickListener {
            toggleDrawer()
            replaceFragment(TutorFragment())
        }
        findViewById<LinearLayout>(R.id.ll_coins).setSafeOnClickListener {
            toggleDrawer()
            startActivity(Intent(this, StReferActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.ll_buy_coins).setSafeOnClickListener {
            toggleDrawer()
            startActivity(SubscribePlanActivity.getStartIntent(this, "", "dashboard", ""))
        }
        findViewById<LinearLayout>(R.id.ll_notification).setSafeOnClickListener {
            toggleDrawer()
            startActivity(Intent(this, NotificationActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.ll_setting).setSafeOnClickListener {
            toggleDrawer()
            replaceFragment(SettingFragment())
        }
        findViewById<LinearLayout>(R.id.ll_logout).setSafeOnClickListener {
            toggleDrawer()
            logoutDialog()
        }
    }

    fun toggleDrawer() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        // Toggling serves both directions: fragments open the drawer from their menu icon, and
        // drawer rows close it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    private fun replaceFragment(fragment: Fragment) {
        // No back stack entry is added, so Back never pops fragments and onBackPressed decides
        // instead.
        supportFragmentManager.beginTransaction().replace(R.id.frmContainer, fragment)
            .commit()
    }

    fun logout() {
        stDashBoardViewModel.logoutStudent()
    }

    fun adStatus() {
        // Reads id and advStatus as they stand, so callers set both first, as the ad listeners do.
        val map = mapOf(
            "notification_id" to id,
            "action" to advStatus
        )
        stDashBoardViewModel.adStatus(map)
    }

    fun setUpObserver() {
        // Success and unauthorized both end the session locally, an error only shows a toast, and
        // a lost connection offers a retry of logout.
        stDashBoardViewModel.logoutResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Stored data is cleared before login opens, and finish keeps Back from
                    // returning to the dashboard.
                    Prefs.clearAllData(this)
                    showToasty(it.data?.message.toString(), "1")
                    stDashBoardViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(it.message.toString(), "2")
                    stDashBoardViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(it.message.toString(), "2")
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // A null message shows no dialog.
                    it.message?.let { message ->
                        showDialogN(R.layout.dialog_common, RetryDialogInitializer(message, this))
                    }
                }
                else -> {}
            }
        }

        // Success only hides the loader, because the status report has nothing to show.
        stDashBoardViewModel.adStatusResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                }
                // An expired session here leaves for login without a toast.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    stDashBoardViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(it.message.toString(), "2")
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        showDialogN(
                            R.layout.dialog_common,
                            RetryAdStatusDialogInitializer(message, this)
                        )
                    }
                }
                else -> {}
            }
        }
    }

    private fun logoutDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        // Transparent window background, so only the layout's own shape is drawn.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        // Starts from the current window attributes and changes only width, height and gravity.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        val tvNo = dialog.findViewById(R.id.tvNo) as TextView
        val tvYes = dialog.findViewById(R.id.tvYes) as TextView
        val desc = dialog.findViewById(R.id.tv_logout) as TextView
        desc.text = getString(R.string.logout_desc)
        // dialog_exit is shared with exitDialog; hiding tvExitText and setting tv_logout turn it
        // into the logout prompt.
        dialog.findViewById<TextView>(R.id.tvExitText).visibility = View.GONE

        tvNo.setOnClickListener { dialog.dismiss() }
        tvYes.setOnClickListener {
            dialog.dismiss()
            // Still in sign-up: clear locally and return to login after a short delay
            if (StSignUpFragment.isLogout == "true") {
                Prefs.clearAllData(this)
                progressDialog.show()
                // Launched on the main dispatcher, so the UI calls in logoutAfterDelay run on the
                // main thread; the job is kept for onDestroy.
                logoutJob = GlobalScope.launch(Dispatchers.Main) { logoutAfterDelay() }
            } else {
                // Otherwise logout() goes through the view model, and the logoutResponse observer
                // handles the outcome.
                logout()
            }
        }
        dialog.show()
    }

    private suspend fun logoutAfterDelay() {
        // Waits three seconds before dismissing the progress dialog and leaving for the login screen.
        delay(3000)
        progressDialog.dismiss()
        // Reset so that the next logout takes the server path again.
        StSignUpFragment.isLogout = "false"
        // Then come the same local steps as a server logout: the view model logout, the login
        // screen and finish.
        stDashBoardViewModel.logout()
        startActivity(Intent(this, LoginActivity::class.java))
        // Finishing removes the dashboard, so Back from the login screen does not return here.
        finish()
    }

    override fun onResume() {
        super.onResume()
        // True only while this activity is resumed; onPause clears it.
        AppConstants.ISHOME_ACTVITY_OPEN = true
        setData()
    }

    override fun onPause() {
        super.onPause()
        AppConstants.ISHOME_ACTVITY_OPEN = false
    }

    override fun onDestroy() {
        // Cancelled before super, so a pending delay cannot open login from a destroyed activity.
        logoutJob?.cancel()
        super.onDestroy()
    }

    /**
     * A signed-up student gets the exit prompt on the home tab and returns to the home tab from
     * any other screen; any other user returns to SelectionActivity.
     */
    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
            return
        }
        // userType is empty until the user observer has run, so an early Back goes to
        // SelectionActivity.
        if (userType == "student") {
            when (supportFragmentManager.findFragmentById(R.id.frmContainer)) {
                is ToDoFragment -> exitDialog()
                else -> openTab(R.id.nav_home)
            }
        } else {
            startActivity(Intent(this, SelectionActivity::class.java))
            finish()
        }
    }

    private fun exitDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        val tvNo = dialog.findViewById(R.id.tvNo) as TextView
        val tvYes = dialog.findViewById(R.id.tvYes) as TextView

        tvNo.setOnClickListener { dialog.dismiss() }
        // Yes finishes only this activity; No just closes the prompt.
        tvYes.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * Gives Koin the activity as the view model owner, for use by StDashboardViewModelProvider.
     */
    private class ActivityViewModelOwnerProvider(
        private val activity: AppCompatActivity
    ) : () -> ViewModelOwner {
        /**
         * Ties the view model to this activity's lifecycle and store.
         */
        override fun invoke() = ViewModelOwner.from(activity)
    }

    private class StDashboardViewModelProvider(
        private val activity: AppCompatActivity,
        private val qualifier: Qualifier?,
        private val owner: () -> ViewModelOwner,
        private val parameters: ParametersDefinition?
    ) : () -> StDashboardViewModel {
        /**
         * Resolves through Koin on each call; the owner picks the store holding the instance, so
         * repeated calls share one.
         */
        override fun invoke() =
            activity.getViewModel<StDashboardViewModel>(qualifier, owner, parameters)
    }

    /**
     * Listener on the ad image: it opens the link with ACTION_VIEW, then reports "open" and closes
     * the popup.
     */
    private class AdOpenClickListener(
        private val activity: StDashboardActivity,
        private val dialog: Dialog
    ) : (View) -> Unit {
        override fun invoke(it: View) {
            // The !! throws when the launching intent carries no "link" extra.
            val urlString = activity.intent.getStringExtra("link")!!
            // Prefix a scheme only when the link has none
            if (!urlString.contains("http://") && !urlString.contains("https://")) activity.link = "http://" + activity.link

            // activity.link came from the same extra in showAd, so the check above and the prefix
            // refer to one value, and a link without a scheme opens as http.
            val uri: Uri = Uri.parse(activity.link)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            activity.startActivity(intent)
            // A missing "id" extra becomes the text "null" through toString().
            activity.id = activity.intent.getStringExtra("id").toString()
            activity.advStatus = "open"
            // Sent after the browser intent starts and before the popup closes.
            activity.adStatus()
            dialog.dismiss()
        }
    }

    private class AdCloseClickListener(
        private val activity: StDashboardActivity,
        private val dialog: Dialog
    ) : (View) -> Unit {
        /**
         * Closing records the "close" status and launches no link.
         */
        override fun invoke(it: View) {
            // Takes the same id extra as the open path, so both actions report on one
            // notification.
            activity.id = activity.intent.getStringExtra("id").toString()
            activity.advStatus = "close"
            activity.adStatus()
            dialog.dismiss()

        }
    }

    /**
     * Resends the same request, because id and advStatus keep the values set by the ad listener.
     */
    private class RetryAdStatusClickListener(
        private val activity: StDashboardActivity
    ) : (View) -> Unit {
        override fun invoke(it: View) {
            activity.dismissLoader()
            activity.adStatus()
        }
    }

    private class RetryAdStatusDialogInitializer(
        private val message: String,
        private val activity: StDashboardActivity
    ) : (Dialog) -> Unit {
        override fun invoke(dialog: Dialog) {
            dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = activity.getStr(R.string.retry)
            // Retry here reruns adStatus, not logout.
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener(RetryAdStatusClickListener(activity))
        }
    }

    /**
     * Logout retry, attached by RetryDialogInitializer.
     */
    private class RetryClickListener(
        private val activity: StDashboardActivity
    ) : (View) -> Unit {
        override fun invoke(it: View) {
            // Hides the loader before logout is tried again.
            activity.dismissLoader()
            activity.logout()
        }
    }

    /**
     * Builds the logout retry prompt on dialog_common for the logout observer.
     */
    private class RetryDialogInitializer(
        private val message: String,
        private val activity: StDashboardActivity
    ) : (Dialog) -> Unit {
        /**
         * Fills the shared message layout; every lookup is null-safe, so a layout lacking these views
         * is skipped silently.
         */
        override fun invoke(dialog: Dialog) {
            dialog.findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.text = activity.getStr(R.string.retry)
            dialog.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener(RetryClickListener(activity))
        }
    }
}
