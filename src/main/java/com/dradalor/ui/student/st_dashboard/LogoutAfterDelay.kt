package com.dradalor.ui.student.st_dashboard

import android.content.Intent
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.st_sign_up.StSignUpFragment
import kotlinx.coroutines.delay

private suspend fun StDashboardActivity.logoutAfterDelay() {
    // Waits three seconds before dismissing the progress dialog and leaving for the login screen.
    delay(3000)
    progressDialog.dismiss()
    StSignUpFragment.logout = "false"
    stDashBoardViewModel.logout()
    startActivity(Intent(this, LoginActivity::class.java))
    // Finishing removes the dashboard, so Back from the login screen does not return here.
    finish()
}
