/*
 * Sets up app-wide services once per process: Firebase first, then Koin with the network,
 * preference, repository and view-model modules.
 */
package com.dradalor

import android.app.Application
import com.google.firebase.FirebaseApp
import com.zb.smartsaving.di.module.RepoModuleDefinition
import com.zb.smartsaving.di.module.networkModule
import com.zb.smartsaving.di.module.prefModule
import com.zb.smartsaving.di.module.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.dsl.module

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@App)
            // RepoModuleDefinition is a declaration block, so module() wraps it into a Module
            // beside the three ready-made ones.
            modules(networkModule, prefModule, module(moduleDeclaration = RepoModuleDefinition), viewModelModule)
        }
    }
}
