package com.dradalor.ui.app_intro

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dradalor.ui.login.LoginActivity
import com.dradalor.utils.PrefsApp

/** Shown on the first run (SplashActivity, "is_app" empty): marks the intro seen, then opens login. */
class AppIntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrefsApp.setValue(this, "is_app", "true")
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
