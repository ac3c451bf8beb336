/*
 * An abstract activity base that wraps resources in the locale held by AppLocale, forces light
 * mode and fetches the FCM registration token into a companion field shared across the process. In
 * onCreate it registers a local broadcast receiver for "open popup". That receiver shows an ad
 * dialog built from the broadcast's extras. Opening or closing the dialog stores the notification
 * id and action in the fields id and adStatus, then calls adStatus(), which sends them through the
 * view model and watches the response in setUpObserver. The progressDialog field is shared by
 * showLoader, dismissLoader and onStop, and onDestroy unregisters the receiver registered in
 * onCreate.
 */
package com.cynenix.ui.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.base.ViewModel.BaseViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showAdViewDialog
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.Picasso
import dev.b3nedikt.app_locale.AppLocale
import org.koin.android.viewmodel.ext.android.viewModel

abstract class BaseActivity : AppCompatActivity() {


    /**
     * The JvmName renames give the property accessors different JVM names, so they do not clash
     * with the explicit getProgressDialog and setProgressDialog declared just below.
     */
    @get:JvmName("progressDialogField") @set:JvmName("progressDialogField")
    lateinit var progressDialog: MyCustomProgressDialog
    fun getProgressDialog() = progressDialog
    fun setProgressDialog(dialog: MyCustomProgressDialog) { progressDialog = dialog }

    /**
     * Every resource lookup goes through a new context from AppLocale.wrap, so strings and other
     * resources follow the locale AppLocale holds rather than the one in the base context.
     */
    override fun getResources(): Resources {
        val res: Resources
        val context = AppLocale.wrap(baseContext)
        res = context.resources
        return res

    }

    /**
     * Clearing translucency and drawing the bar background itself lets a transparent colour show;
     * the layout flags let content extend under the status bar while insets stay stable.
     */
    protected fun setTransparentStatusBarOnly() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    /**
     * Runs only on API 23 (M) and later, where the light status bar flag exists, giving a white
     * bar with dark icons; assigning systemUiVisibility replaces earlier flags such as those from
     * setTransparentStatusBarOnly.
     */
    open fun setStatusBarColor() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.white)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }


    /**
     * A showing dialog is dismissed before the field is replaced, so at most one dialog from this
     * field is on screen; the new one cannot be cancelled by the user, so only dismissLoader or
     * onStop closes it.
     */
    protected fun showLoader(context: Context) {
        if (::progressDialog.isInitialized && progressDialog.isShowing) {
            progressDialog.dismiss()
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


    /**
     * If the field was never assigned this does nothing; otherwise it dismisses whatever dialog
     * the field currently holds.
     */
    fun dismissLoader() {
        if (::progressDialog.isInitialized) {
            progressDialog.dismiss()
        }
    }

    /**
     * Unregistering here pairs with the registration in onCreate, through the same
     * application-context LocalBroadcastManager.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this.applicationContext).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        if (::progressDialog.isInitialized && progressDialog != null) {
            if (progressDialog.isShowing) progressDialog.dismiss()
        }
    }

    /**
     * Assigning progressDialog here means the lateinit field is initialized from onCreate onward;
     * setDefaultNightMode applies to the whole app, not just this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        firebaseToken()
        progressDialog = MyCustomProgressDialog(this)


        LocalBroadcastManager.getInstance(this.applicationContext).registerReceiver(
            mMessageReceiver,
            IntentFilter("open popup")
        )
    }

    /**
     * The token arrives asynchronously, so sFcmToken holds an empty string until the task
     * succeeds; on failure only a log line is written and the old value stays.
     */
    private fun firebaseToken() {

        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.i(
                    "LOG_",
                    "Token Failed==>",
                    task.exception
                )
                return@OnCompleteListener
            }
            // Get new FCM registration token
            sFcmToken = task.result.toString()
            Log.i("LOG_", sFcmToken)
        })

    }

    /**
     * These fields are static, so every BaseActivity subclass reads and writes the same values.
     */
    companion object {
        var sFcmToken = ""
        var sDeviceId = ""

    }

    /**
     * Koin resolves this lazily, on the first access from adStatus() or setUpObserver.
     */
    private val baseViewModel: BaseViewModel by viewModel()
    /**
     * Each call shows a new local dialog, separate from the progressDialog field, so dismissLoader
     * does not close it; only the SUCCESS, ERROR and NETWORK_ERROR branches do. removeObservers
     * runs before observe so that repeated calls keep a single observer on adStatusResponse.
     */
    private fun setUpObserver() {
        val progressDialog = MyCustomProgressDialog(this)
        progressDialog.show()
        baseViewModel?.adStatusResponse?.removeObservers(this)
        baseViewModel?.adStatusResponse?.observe(this) { res ->
            when (res.status) {
                Status.LOADING -> {
                    this.hideKeyboard()
                    try {
                        progressDialog?.show()
                    } catch (ignored: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog?.dismiss()

                }

                Status.ERROR -> {
                    progressDialog?.dismiss()
                    this.showToasty(
                        res.message!!, "2"
                    )
                }
                // A dialog appears only when the response carries a message; its retry button
                // calls adStatus() again with the same id and action, which also attaches a fresh
                // observer.
                Status.NETWORK_ERROR -> {
                    progressDialog?.dismiss()
                    res.message?.let { message ->

                        showDialogN(
                            mContext = this,
                            R.layout.dialog_common
                        ) {

                            findViewById<AppCompatTextView>(R.id.messageLTV)
                                ?.let {
                                    it.text = message
                                }

                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.let {
                                    it.text = getStr(R.string.retry)
                                }

                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.setSafeOnClickListener {
                                    dismissLoader()
                                    adStatus()
                                }

                        }
                    }
                }
                else -> {}
            }
        }
    }


    /**
     * Broadcasts are ignored while the activity is finishing, so no dialog is shown on a window
     * that is going away; the extras read are image, title, desc, link and id.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            if (isFinishing) {
                return
            }
            this@BaseActivity.showAdViewDialog(R.layout.dialog_adv) {
                setCancelable(false)


                Picasso.with(context).load(intent.getStringExtra("image")).into(findViewById<ImageView>(R.id.img_adv))
                findViewById<AppCompatTextView>(R.id.tv_ad_title).text =
                    intent.getStringExtra("title")
                findViewById<AppCompatTextView>(R.id.tv_ad_descriptions).text =
                    intent.getStringExtra("desc")
                findViewById<ImageView>(R.id.img_adv).setSafeOnClickListener {
                    var outUrl: Uri
                    // Prefix links that carry no scheme
                    outUrl = intent.getStringExtra("link")!!.let { checkLink ->
                        if (!(checkLink.contains("http://") || checkLink.contains("https://"))) Uri.parse("http://" + intent.getStringExtra("link"))
                        else Uri.parse(intent.getStringExtra("link").toString())
                    }

                    val openLink = Intent(Intent.ACTION_VIEW, outUrl)
                    startActivity(openLink)
                    // The id and action must be stored before adStatus() runs, because that method
                    // reads both fields to build its query.
                    id = intent.getStringExtra("id").toString()
                    adStatus = "open"
                    adStatus()
                    dismiss()
                }
                // Closing reports the action "close" for this id.
                findViewById<ImageView>(R.id.imgClose).setSafeOnClickListener {
                    id = intent.getStringExtra("id").toString()
                    adStatus = "close"
                    adStatus()
                    dismiss()
                }
            }
        }
    }

    /**
     * These fields carry state from the dialog click handlers to adStatus(): the last notification
     * id, and the action "open" or "close".
     */
    var id: String = ""
    var adStatus: String = ""

    /**
     * Each call sends the query and re-attaches the one observer through setUpObserver.
     */
    private fun adStatus() {
        val query = mapOf(
            "notification_id" to id,
            "action" to adStatus
        )
        baseViewModel?.adStatus(query)
        setUpObserver()
    }
}
