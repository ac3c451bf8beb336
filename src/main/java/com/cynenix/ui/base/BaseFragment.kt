/*
 * An open base fragment, built with a layout id, that keeps a single progress dialog in a lateinit
 * field: showLoader replaces and shows it, dismissLoader closes it, and onStop hides it when the
 * fragment stops. The JvmName renames keep the property accessors from clashing with the explicit
 * getter and setter. setStatusBarColor colours the host activity's status bar.
 */
package com.cynenix.ui.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dradalor.R
import com.dradalor.utils.MyCustomProgressDialog

open class BaseFragment(contentLayoutId: Int) : Fragment(contentLayoutId) {


    @get:JvmName("progressDialogField") @set:JvmName("progressDialogField")
    lateinit var progressDialog: MyCustomProgressDialog
    fun getProgressDialog() = progressDialog
    fun setProgressDialog(dialog: MyCustomProgressDialog) { progressDialog = dialog }

    /**
     * The dialog is built from the given context, not the fragment's own, so callers pass an
     * activity context.
     */
    protected fun showLoader(context: Context) {
        if (::progressDialog.isInitialized && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        if (this::progressDialog.isInitialized && progressDialog?.isShowing==true) {
            progressDialog?.dismiss()
        }
        progressDialog = MyCustomProgressDialog(context)
        //Show progress dialog
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog.setContentView(R.layout.layout_progress_indicator)
        progressDialog.window?.setDimAmount(.75f)
        progressDialog.show()
    }


    fun dismissLoader() {
        if (::progressDialog.isInitialized) {
            progressDialog.dismiss()
        }
    }

    /**
     * The colour is read through the fragment's resources, which requires the fragment to be
     * attached, but it is applied to the window of the activity passed in; this runs only on API
     * 23 and later.
     */
    open fun setStatusBarColor(fActivity: FragmentActivity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val window = fActivity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.colorPrimary)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * A loader left showing is closed when the fragment stops, so it cannot outlive the visible
     * screen.
     */
    override fun onStop() {
        super.onStop()
        if (::progressDialog.isInitialized && progressDialog != null) {
            if (progressDialog.isShowing) progressDialog.dismiss()
        }
    }
}
