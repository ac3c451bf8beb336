package com.dradalor

import android.os.Looper
import com.dradalor.stub.backend.BackendStub
import com.dradalor.ui.student.st_sign_up.StSignUpFragment
import com.dradalor.utils.AppConstants
import com.dradalor.utils.WebConstant
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the app (its App class starts Koin) against the backend stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startBackend() {
        BackendStub.start()
        BackendStub.reset()
        WebConstant.BASE_URL = BackendStub.baseUrl
        // the app's process-wide state: each test starts as a fresh process would
        WebConstant.SHOW_POPUP_PUSH = ""
        AppConstants.OPEND_THREAD = ""
        AppConstants.ISCHAT_ACTVITY_OPEN = false
        AppConstants.ISHOME_ACTVITY_OPEN = false
        StSignUpFragment.isLogout = ""
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    /** Runs the main looper until [done] holds (replies arrive on other threads), for at most 10 s. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
