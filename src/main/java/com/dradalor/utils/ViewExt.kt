/*
 * Extensions the screens share for views, toasts, dialogs and request parts. The toast helpers
 * agree on one code: type "2", which String.ShowToast uses for errors, shows long, and any other
 * value shows short. A dialog is set up before block runs and shown after it, so block sees the
 * inflated layout.
 */
package com.dradalor.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** A click listener that ignores a second tap within a second. */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    // Kept per listener: a tap at 5000 ms blocks taps until 6000 ms, and a blocked tap doesn't
    // move that window.
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < 1000) return@setOnClickListener
        lastClick = now
        onSafeClick(it)
    }
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** The trimmed text of a text field. */
fun View.asString(): String = (this as? TextView)?.text?.toString()?.trim() ?: ""

fun Context.getStr(@StringRes id: Int): String? = getString(id)

fun Context.getStr1(@StringRes id: Int): String = getString(id)

fun Activity.hideKeyboard() {
    // Falls back to a fresh View when nothing has focus, so the call never gets a null view.
    val view = currentFocus ?: View(this)
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

/** A toast; type "1" tells of a success, "2" of an error. */
fun Context.showToasty(message: String, type: String) {
    Toast.makeText(this, message, if (type == "2") Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
}

/** Starts [intent]; finishes this screen when [isFinish] and this is an Activity. */
fun Context.start2(intent: Intent, isFinish: Boolean = false) {
    startActivity(intent)
    if (isFinish && this is Activity) finish()
}

fun Context.start(cls: Class<*>) {
    startActivity(Intent(this, cls))
}

/** Shows [layout] in a full-width dialog; [block] binds its views. */
fun Context.showDialogN(@LayoutRes layout: Int, block: Dialog.() -> Unit): Dialog {
    val dialog = Dialog(this)
    // Requested before setContentView, because a window feature must be set before content is
    // added.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(layout)
    // Set after the content: the width fills the screen and the height follows the layout.
    dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    // Runs before show, so views bound here appear filled in from the start.
    dialog.block()
    dialog.show()
    return dialog
}

/**
 * Discards the returned dialog, so callers can't dismiss it later.
 */
fun Activity.showAdViewDialog(@LayoutRes layout: Int, block: Dialog.() -> Unit) {
    showDialogN(layout, block)
}

fun String.ShowToast(context: Context?, isError: Boolean) {
    context ?: return
    context.showToasty(this, if (isError) "2" else "1")
}

/**
 * Sends the string as a text/plain body.
 */
fun String.createPartFromString(): RequestBody = toRequestBody("text/plain".toMediaTypeOrNull())
