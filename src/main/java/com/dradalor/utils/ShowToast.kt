/*
 * Shows a message as a long error toast through showToasty.
 */
package com.dradalor.utils

import android.content.Context

object ShowToast {
    fun show(context: Context, message: String) = context.showToasty(message, "2")
}
