/*
 * Shows the splash screen, makes sure a DradaLor folder exists in external storage, then picks the
 * next screen after a delay. The view model feeds two LiveData streams: the user type is stored in
 * the shared field type, and the login status is read together with that stored type to choose a
 * dashboard. Routing runs in a delayed coroutine whose Job is kept in routeJob, so onDestroy can
 * cancel a route that has not yet fired.
 */
package com.dradalor.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import com.dradalor.R
import com.dradalor.ui.app_intro.AppIntroActivity
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.selection.SelectionActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.utils.PrefsApp
import com.dradalor.utils.start2
import com.cynenix.ui.base.BaseActivity
import com.cynenix.ui.splash.viewmodel.SplashViewModel
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.viewmodel.ext.android.viewModel

class SplashActivity : BaseActivity() {
    private val splashViewModel by viewModel<SplashViewModel>()
    /**
     * Stays an empty string until the type observer emits. The login observer reads it, so the
     * route depends on whatever value it holds when isLoggedIn emits.
     */
    var type: String = ""
    private val folderName = "DradaLor"
    private val folderName1 = "Deep Study Pdf"
    /**
     * Holds only the most recently launched routing coroutine, because each new launch replaces
     * the reference.
     */
    private var routeJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // showStudent runs before setUi so that the type observer is registered before the login
        // observer that reads type.
        showStudent()
        createFolder()
        setUi()
    }

    fun showStudent() {
        splashViewModel.type.observe(this) {
            type = it.toString()
            Log.v("type", type)
        }
    }

    fun createFolder() {
        val myDirectory: File = File(Environment.getExternalStorageDirectory(), folderName)
        // Creates only the DradaLor folder. The result of mkdirs is not checked, so startup goes
        // on even if creation fails.
        if (!myDirectory.exists()) {
            myDirectory.mkdirs()
        }
    }

    fun setUi() {
        // The "" default makes a missing "is_app" key behave like an empty value, and an empty
        // value sends the user to the intro screen after 3 s. Any other value goes on to the login
        // check.
        val isApp = PrefsApp.getValue(this, "is_app", "")!!
        if (isApp == "") {
            routeJob = GlobalScope.launch {
                delay(3000)
                startActivity(Intent(this@SplashActivity, AppIntroActivity::class.java))
                finish()
            }
        } else {
            // Every emission starts a new delayed route. A value of null or false counts as logged
            // out and leads to the login screen after 3 s.
            splashViewModel.isLoggedIn.observe(this) {
                if (it == true) {
                    // Example: a logged-in user with type "tutor" waits 1.5 s and then gets the
                    // tutor dashboard. Any type other than student, parent or tutor opens the
                    // selection screen.
                    if (type == "student") {
                        routeJob = GlobalScope.launch {
                            delay(1500)
                            start2(
                                StDashboardActivity.getStartIntent(
                                    this@SplashActivity, "true"
                                ), isFinish = true
                            )
                            finish()
                        }
                    } else if (type == "parent") {
                        routeJob = GlobalScope.launch {
                            delay(1500)

                            start2(
                                ParentsDashboardActivity.getStartIntent(
                                    this@SplashActivity, "true"
                                ), isFinish = true
                            )

                        }
                    } else if (type == "tutor") {
                        routeJob = GlobalScope.launch {
                            delay(1500)
                            start2(
                                TutorDashboardActivity.getStartIntent(this@SplashActivity, "true"),
                                isFinish = true
                            )
                            finish()
                        }
                    } else {

                        routeJob = GlobalScope.launch {
                            delay(1500)
                            startActivity(Intent(this@SplashActivity, SelectionActivity::class.java))
                            finish()
                        }
                    }
                } else {
                    routeJob = GlobalScope.launch {
                        delay(3000)
                        startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                        finish()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancelling during the delay stops a destroyed splash from starting the next screen.
        routeJob?.cancel()
        super.onDestroy()
    }

}
