/*
 * Requests only the permissions not yet held and reports one outcome to PermissionStatus, either
 * synchronously from the constructor or, through a headless RequestFragment, after the system
 * dialog returns.
 */
package com.dradalor.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Asks for [permissions] and tells [status] the outcome: allGranted() at once when all are held,
 * else after the user answers (onDenied(), or foreverDenied() when the system won't ask again).
 */
class PermissionChecker(activity: Activity, status: PermissionStatus, permissions: Array<String>) {

    constructor(activity: Activity, status: PermissionStatus, permission: String, vararg more: String) :
            this(activity, status, arrayOf(permission, *more))

    init {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            status.allGranted()
        } else {
            // Fields are set before commitNow attaches the fragment synchronously, so onStart
            // finds them; the cast requires a FragmentActivity.
            val request = RequestFragment()
            request.status = status
            request.permissions = missing.toTypedArray()
            (activity as FragmentActivity).supportFragmentManager.beginTransaction()
                .add(request, "permission_request").commitNow()
        }
    }

    class RequestFragment : Fragment() {
        var status: PermissionStatus? = null
        var permissions: Array<String> = emptyArray()

        override fun onStart() {
            super.onStart()
            // Emptying the field first means a later onStart does not ask again.
            val asked = permissions
            permissions = emptyArray()
            if (asked.isNotEmpty()) requestPermissions(asked, 1)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // Detaching first covers every outcome; allowing state loss avoids an exception if the
            // activity has already saved its state.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            // A fragment recreated by the system has no status and reports nothing.
            val status = status ?: return
            when {
                grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED } -> status.allGranted()
                // Reads the callback's permissions, not the emptied field. Example: camera
                // granted, location denied with shouldShowRequestPermissionRationale false gives
                // foreverDenied; with it true, onDenied.
                permissions.indices.any {
                    grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED &&
                        !shouldShowRequestPermissionRationale(permissions[it])
                } -> status.foreverDenied()
                else -> status.onDenied()
            }
        }
    }
}
