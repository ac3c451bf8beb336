/*
 * Hosts the tutor side of the app: a navigation drawer over one fragment container, a header
 * showing the stored user, and a logout flow. onCreate runs setUi first. setUi loads the stored
 * user from TuDashboardViewModel and picks the first fragment: a class preview for a dynamic link,
 * otherwise InstitutionFragment or TutorSignUpFragment depending on the is_show extra. It then
 * wires the drawer through setNavigation, after which setUpObserver reacts to the view model's
 * logout responses. The userType field, filled from the user LiveData, is shared state that gates
 * most drawer entries and steers the hand-written back handling.
 */
package com.dradalor.ui.tutor.tutor_dashboard

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.selection.SelectionActivity
import com.dradalor.ui.student.tutor_setting.TuSettingFragment
import com.dradalor.ui.tutor.advertisement.AdvertisementFragment
import com.dradalor.ui.tutor.attendance.AttendanceActivity
import com.dradalor.ui.tutor.create_classroom.CreateClassFragment
import com.dradalor.ui.tutor.edit_classroom.EditClassFragment
import com.dradalor.ui.tutor.exam_result.ExamResultFragment
import com.dradalor.ui.tutor.institution.InstitutionFragment
import com.dradalor.ui.tutor.post_st_calendar.PostStCalendarFragment
import com.dradalor.ui.tutor.preview_classroom.PreviewClassFragment
import com.dradalor.ui.tutor.tutor_dashboard.ViewModel.TuDashboardViewModel
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import com.dradalor.ui.tutor.tutor_sign_up.TutorSignUpFragment
import com.dradalor.utils.BaseFragmentTutor
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.ShowToast
import com.dradalor.utils.WebConstant
import com.dradalor.utils.dismissDialog
import com.dradalor.utils.getProgressDialog
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.cynenix.ui.base.BaseActivity

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.android.viewmodel.ext.android.viewModel

class TutorDashboardActivity : BaseActivity() {

    companion object {

        const val IS_SHOW = "is_show"

        /**
         * Builds the launch intent, storing isShow under IS_SHOW, which setUi reads back with the
         * same key string.
         */
        fun getStartIntent(context: Context, isShow: String): Intent {
            return Intent(context, TutorDashboardActivity::class.java).putExtra(IS_SHOW, isShow)
        }
    }

    /**
     * Injected by Koin for this activity. Its user LiveData feeds the drawer header and userType,
     * and its logoutResponse drives setUpObserver.
     */
    private val tuDashBoardViewModel: TuDashboardViewModel by viewModel()

    /**
     * Raw is_show extra. It stays "" when the intent has no extras, and becomes "null" when extras
     * exist without that key, because getString returns null and toString is applied.
     */
    var isShow = ""
    /**
     * Set only from a dynamic link's class_id parameter and passed to PreviewClassFragment under
     * the same key.
     */
    var classId = ""
    /**
     * Copied from the stored user's type. It stays "" until the user LiveData first delivers, so
     * drawer entries gated on "tutor" show the sign-up toast until then.
     */
    var userType = ""

    /**
     * Holds the delayed local logout started from logoutDialog so onDestroy can cancel it. A
     * cancelled job never reaches the login screen.
     */
    private var logoutJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutor_dashboard)
        // setDefaultNightMode is process-wide, so this forces the light theme for every AppCompat
        // activity, not just this one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        // setUi must run before setUpObserver because it assigns progressDialog, which the logout
        // observer shows and dismisses.
        setUi()
        setUpObserver()
    }


    /**
     * Fills the drawer header from the stored user. onResume reloads the user so the header
     * reflects profile changes made elsewhere.
     */
    fun setData() {
        tuDashBoardViewModel.getUserFromPref()
        // This observer updates only the header. userType is set by the observer registered in
        // setUi.
        tuDashBoardViewModel.user.observe(this, Observer { data ->
            findViewById<AppCompatTextView>(R.id.tv_tutor_name).text = data.name
            findViewById<AppCompatTextView>(R.id.tv_tutor_subject).text = data.expertise
            Glide.with(this)
                .load(data.profileImage)
                .into(findViewById<CircleImageView>(R.id.img_tutor_profile))
        })
    }

    /**
     * Flips the START drawer. Every drawer item calls it first, so the open drawer closes before
     * the new screen appears.
     */
    fun toggleDrawer() {
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START))
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        else
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
    }

    /**
     * Always adds a back-stack entry. Because onBackPressed navigates by replacing again, each
     * navigation, back included, adds another entry.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.frmContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun setUi() {
        WebConstant.SHOW_POPUP_PUSH = "home"
        // progressDialog is inherited from BaseActivity and is created here for both the server
        // logout and the local sign-up logout path.
        progressDialog = MyCustomProgressDialog(this)

        val extras = intent.extras
        if (extras != null) {
            isShow = extras.getString("is_show").toString()
        }
        tuDashBoardViewModel.getUserFromPref()
        tuDashBoardViewModel.user.observe(this, Observer { data ->
            Log.e("type", data.type.toString())
            // Besides onBackPressed, which rewrites it from the current value, this observer is
            // the only place userType is updated.
            userType = data.type.toString()
            findViewById<AppCompatTextView>(R.id.tv_tutor_name).text = data.name
            findViewById<AppCompatTextView>(R.id.tv_tutor_subject).text = data.expertise
            Glide.with(this)
                .load(data.profileImage)
                .into(findViewById<CircleImageView>(R.id.img_tutor_profile))
        })
        setData()
        // Opened from a dynamic link: show the preview of the linked class
        if (intent.data != null && intent.data!!.isHierarchical) {
            // The loader is optional. If getProgressDialog throws, the link is still resolved,
            // just without a spinner.
            val progressDialog = try {
                getProgressDialog(this)
            } catch (e: Exception) {
                null
            }
            // The drawer is wired only inside these callbacks, so its items do nothing until the
            // dynamic link resolves or fails.
            Firebase.dynamicLinks.getDynamicLink(intent)
                .addOnSuccessListener(this) { pendingDynamicLinkData ->
                    if (progressDialog != null)
                        com.dradalor.utils.dismissDialog(this, progressDialog)

                    try {
                        // If the link or its class_id parameter is missing, !! throws and the
                        // catch keeps classId at its previous value ("" on first launch). The
                        // preview still opens, with that value.
                        classId = pendingDynamicLinkData?.link?.getQueryParameter("class_id")!!
                    } catch (e: Exception) {
                    }
                    setNavigation()
                    val bundle = Bundle()
                    bundle.putString("class_id", classId)
                    val frag = PreviewClassFragment()
                    frag.arguments = bundle
                    replaceFragment(frag)
                }
                .addOnFailureListener(this) { e ->
                    if (progressDialog != null)
                        com.dradalor.utils.dismissDialog(this, progressDialog)
                    // A null error message yields an empty toast. The user then lands on
                    // InstitutionFragment, as on a normal launch.
                    ShowToast.show(this, e.message ?: "")
                    setNavigation()
                    replaceFragment(InstitutionFragment())
                }
        } else {
            // Example: getStartIntent(ctx, "true") opens InstitutionFragment; "false", or no
            // extras at all, opens TutorSignUpFragment.
            if (isShow == "true") {
                setNavigation()
                replaceFragment(InstitutionFragment())
            } else {
                setNavigation()
                replaceFragment(TutorSignUpFragment())
            }
        }
    }


    /**
     * Every entry closes the drawer first. Institution, my classes, student calendar, exam,
     * advertisement and notification require userType to equal "tutor" exactly (case-sensitive)
     * and otherwise show a sign-up toast. Attendance, settings and logout open for any user type.
     * Each tap builds a new fragment instance.
     */
    @SuppressLint("ResourceType")
    fun setNavigation() {

        findViewById<LinearLayout>(R.id.ll_institution).setSafeOnClickListener {
            toggleDrawer()
            if (userType == "tutor") {
                replaceFragment(InstitutionFragment())
            } else {
                showToasty("Please Sign Up", "2")
            }

        }

        findViewById<LinearLayout>(R.id.ll_my_classes).setSafeOnClickListener {
            toggleDrawer()
            if (userType == "tutor") {
                replaceFragment(CreateClassFragment())
            } else {
                showToasty("Please Sign Up", "2")
            }

        }
        findViewById<ImageView>(R.id.img_back_nav).setSafeOnClickListener {
            toggleDrawer()
        }
        findViewById<LinearLayout>(R.id.ll_student_cal).setSafeOnClickListener {
            toggleDrawer()
            if (userType == "tutor") {
                replaceFragment(PostStCalendarFragment())
            } else {
                showToasty("Please Sign Up", "2")
            }

        }
        findViewById<LinearLayout>(R.id.ll_exam).setSafeOnClickListener {
            toggleDrawer()
            if (userType == "tutor") {
                replaceFragment(ExamResultFragment())
            } else {
                showToasty("Please Sign Up", "2")
            }

        }
        findViewById<LinearLayout>(R.id.ll_adv_control).setSafeOnClickListener {
            toggleDrawer()
            if (userType == "tutor") {
                replaceFragment(AdvertisementFragment())
            } else {
                showToasty("Please Sign Up", "2")
            }

        }
        findViewById<LinearLayout>(R.id.ll_notification).setSafeOnClickListener {
            toggleDrawer()
            if (userType == "tutor") {
                // Notifications open as a separate activity above the dashboard rather than as a
                // fragment in frmContainer.
                startActivity(Intent(this, TuNotificationActivity::class.java))
            } else {
                showToasty("Please Sign Up", "2")
            }

        }
        findViewById<LinearLayout>(R.id.ll_class_attendance).setSafeOnClickListener {
            toggleDrawer()
            startActivity(Intent(this, AttendanceActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.ll_setting_tutor).setSafeOnClickListener {
            toggleDrawer()
            replaceFragment(TuSettingFragment())
        }

        findViewById<LinearLayout>(R.id.ll_logout).setSafeOnClickListener {
            toggleDrawer()
            logoutDialog()
        }

    }

    /**
     * Only starts the server logout. The outcome arrives through logoutResponse in setUpObserver.
     */
    internal fun logout() {
        tuDashBoardViewModel.logoutTutor()
    }

    /**
     * Maps each logout status to UI. LOADING shows the loader. SUCCESS and UNAUTHORIZED both clear
     * stored data and restart at LoginActivity. ERROR only toasts and stays here. NETWORK_ERROR
     * offers a retry.
     */
    fun setUpObserver() {
        tuDashBoardViewModel.logoutResponse.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    // A failure showing the loader is swallowed, so the request still proceeds
                    // without it.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    // A null message becomes the text "null" through toString.
                    val message = it.data?.message.toString()
                    showToasty(message, "1")
                    tuDashBoardViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    // This branch and ERROR expect the status to carry a message; !! throws
                    // otherwise.
                    val message = it.message!!
                    showToasty(message, "2")
                    Prefs.clearAllData(this)
                    tuDashBoardViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message!!
                    showToasty(message, "2")
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message
                    // Without a message no retry dialog appears, leaving the user on the dashboard
                    // with the loader dismissed.
                    if (message != null) {
                        this.showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView?>(R.id.messageLTV)
                                ?.text = message
                            findViewById<AppCompatButton?>(R.id.submitLBTN)
                                ?.text = this@TutorDashboardActivity.getStr(R.string.retry)
                            findViewById<AppCompatButton?>(R.id.submitLBTN)
                                ?.setSafeOnClickListener {
                                    // Retry reissues logout(), so this observer receives a fresh
                                    // LOADING and then the new outcome.
                                    dismissLoader()
                                    logout()
                                }

                        }
                    }
                }

            }

        })

    }

    /**
     * Logout confirmation built on the shared dialog_exit layout with the logout text. It is not
     * cancelable, so only No or Yes closes it. Yes takes one of two paths depending on
     * TutorSignUpFragment.isLogout.
     */
    private fun logoutDialog() {
        val dialog = Dialog(this, R.style.Theme_AppCompat_Light_Dialog)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_exit)

        // Copies the window's current attributes so that only width, height and gravity change:
        // full width, content height, centred.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER

        dialog.window!!.attributes = lp

        val tvNo = dialog.findViewById(R.id.tvNo) as TextView
        val tvYes = dialog.findViewById(R.id.tvYes) as TextView
        val desc = dialog.findViewById(R.id.tv_desc2) as TextView
        desc.text = getString(R.string.logout_desc)



        tvNo.setOnClickListener { dialog.dismiss() }

        tvYes.setOnClickListener {
            dialog.dismiss()
            // User came from sign-up: clear locally and return to login after a short delay
            if (TutorSignUpFragment.isLogout == "true") {
                Prefs.clearAllData(this)
                progressDialog.show()
                // Runs on the main dispatcher because it touches the dialog and starts an
                // activity. The 2000 ms delay suspends without blocking the UI. Resetting isLogout
                // to "false" makes the next logout go through the server.
                logoutJob = GlobalScope.launch(Dispatchers.Main) {
                    delay(2000)
                    progressDialog.dismiss()
                    TutorSignUpFragment.isLogout = "false"
                    tuDashBoardViewModel.logout()
                    startActivity(Intent(this@TutorDashboardActivity, LoginActivity::class.java))
                    finish()
                }
            } else {
                logout()
            }

        }

        dialog.show()
    }

    /**
     * Forwards a back press to each attached fragment that extends BaseFragmentTutor; other
     * fragments are skipped.
     */
    private fun tellFragments() {
        val fragments: List<Fragment> = supportFragmentManager.fragments
        for (f in fragments) {
            if (f != null && f is BaseFragmentTutor) f.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        tuDashBoardViewModel.getUserFromPref()
    }

    override fun onDestroy() {
        // Cancelling first stops the delayed logout from starting LoginActivity or calling finish
        // on an activity already being destroyed.
        logoutJob?.cancel()
        super.onDestroy()
    }

    /**
     * super.onBackPressed() is never called, so back entries added by replaceFragment are never
     * popped by the system. Back is routed by hand per fragment type. A fragment without a branch
     * here makes back do nothing.
     */
    override fun onBackPressed() {
        tuDashBoardViewModel.getUserFromPref()
        // Reads the LiveData's current value immediately. If no user has been delivered yet, value
        // is null and back does nothing.
        tuDashBoardViewModel.user.value?.let { data ->
            Log.e("type", data.type.toString())
            userType = data.type.toString()
            // The outer check ignores case, but the InstitutionFragment branch compares exactly. A
            // stored type of "Tutor" passes here yet sends back from InstitutionFragment to
            // SelectionActivity, while "tutor" shows the exit dialog.
            if (userType.equals("tutor", true)) {
                val fragment =
                    this.supportFragmentManager.findFragmentById(R.id.frmContainer)

                when (fragment) {
                    is InstitutionFragment -> {
                        if (data.type.equals("tutor")) {
                            exitDialog()
                        } else {
                            startActivity(Intent(this, SelectionActivity::class.java))
                            finish()
                        }

                    }

                    is ExamResultFragment -> {
                        // Back from exam results goes to EditClassFragment, not to
                        // InstitutionFragment as on the other screens.
                        replaceFragment(EditClassFragment())
                    }

                    is EditClassFragment -> {
                        replaceFragment(InstitutionFragment())

                    }
                    is PreviewClassFragment -> {
                        replaceFragment(InstitutionFragment())
                    }
                    is PostStCalendarFragment -> {
                        replaceFragment(InstitutionFragment())
                    }
                    is CreateClassFragment -> {
                        replaceFragment(InstitutionFragment())
                    }
                    is AdvertisementFragment -> {
                        replaceFragment(InstitutionFragment())
                    }
                    is TuSettingFragment -> {
                        replaceFragment(InstitutionFragment())
                    }

                }
            }else{
                // Any non-tutor type, including the empty string, leaves for SelectionActivity and
                // closes the dashboard.
                startActivity(Intent(this, SelectionActivity::class.java))
                finish()
            }
        }


    }

    /**
     * Uses the same dialog_exit layout as logoutDialog but leaves its description as the layout
     * defines it. Yes only finishes this activity, with no logout or data clearing.
     */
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
        val desc = dialog.findViewById(R.id.tv_desc2) as TextView



        tvNo.setOnClickListener { dialog.dismiss() }
        tvYes.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }
}
