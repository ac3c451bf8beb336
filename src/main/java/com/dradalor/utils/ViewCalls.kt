/*
 * Each function forwards one call and adds no logic, so its behaviour and defaults match the
 * extension it calls; only the toast helpers accept a null context.
 */
package com.dradalor.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import okhttp3.RequestBody

// The same helpers as in ViewExt.kt, called with the receiver as first argument.

fun setSafeOnClickListener(view: View, onSafeClick: (View) -> Unit) = view.setSafeOnClickListener(onSafeClick)

fun visible(view: View) = view.visible()

fun gone(view: View) = view.gone()

fun asString(view: View): String = view.asString()

fun getStr(context: Context, @StringRes id: Int): String? = context.getStr(id)

fun getStr1(context: Context, @StringRes id: Int): String = context.getStr1(id)

fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

/**
 * A null context shows nothing.
 */
fun showToasty(context: Context?, message: String, type: String) {
    context?.showToasty(message, type)
}

/**
 * isFinish defaults to false here as well, so the current screen stays open unless asked.
 */
fun start2(context: Context, intent: Intent, isFinish: Boolean = false) = context.start2(intent, isFinish)

fun showDialogN(mContext: Context, @LayoutRes layout: Int, block: Dialog.() -> Unit): Dialog =
    mContext.showDialogN(layout, block)

/**
 * Capitalised like the extension it calls; isError true gives the long error toast, false the
 * short success one.
 */
fun ShowToast(message: String, context: Context?, isError: Boolean) = message.ShowToast(context, isError)

fun createPartFromString(value: String): RequestBody = value.createPartFromString()
