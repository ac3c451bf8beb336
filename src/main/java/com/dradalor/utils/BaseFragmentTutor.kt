package com.dradalor.utils

/** A dashboard fragment that handles the back press itself. */
interface BaseFragmentTutor {
    fun onBackPressed()
}
