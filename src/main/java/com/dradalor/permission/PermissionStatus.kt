package com.dradalor.permission

/** The outcome of a PermissionChecker request. */
interface PermissionStatus {
    fun allGranted()
    fun onDenied()
    fun foreverDenied()
}
