/*
 * Shows an uploaded file inside a WebView by loading its link through the Google Docs viewer, with
 * a toolbar offering back, profile and notification buttons. onCreate calls setUi, which first
 * reads the link from the intent extra that getStartIntent writes and only then calls setWebView,
 * so the link is set before the first load. Each onResume asks StExamViewModel for the stored user
 * and puts its profile image in the toolbar. The WebViewClient keeps later links inside the viewer
 * and hides the progress bar once a page finishes or fails.
 */
package com.dradalor.ui.student

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_exam.ViewModel.StExamViewModel
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible

import kotlinx.android.synthetic.main.activity_view_upload_file.*

import org.koin.android.viewmodel.ext.android.viewModel

class ViewUploadFileActivity : AppCompatActivity() {
    /**
     * Holds the file link from the launching intent; it stays "" when the intent carries no extras
     * bundle.
     */
    var url = ""
    private val stExamViewModel: StExamViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_upload_file)

        setUi()
    }

    override fun onResume() {
        super.onResume()

        //Profile Image
        stExamViewModel.getUserFromPref()
        // Observing again on every resume would add one more observer each time, so old ones for
        // this owner are dropped first.
        stExamViewModel.user.removeObservers(this)
        stExamViewModel.user.observe(this) { user ->
            Glide.with(this).load(user?.profileImage).into(img_profile)
        }
    }

    fun setUi() {
        //Get Data From Intent
        val bundle = intent.extras
        // If the bundle exists but has no "url" entry, getString returns null and toString turns
        // it into the text "null", not "".
        if (bundle != null) url = bundle.getString(URL).toString()

        //Tool bar
        img_menu.setImageResource(R.drawable.ic_back1)
        cs_file.visible()
        img_msg.gone()
        // Must run after url is read above, since setWebView loads url right away.
        setWebView()

        //Click Listeners
        img_menu.setSafeOnClickListener {
            hideKeyboard()
            // Routes the toolbar back icon through onBackPressed below, so it closes the screen
            // the same way as the system back key.
            onBackPressed()
        }

        //Profile class
        img_profile.setSafeOnClickListener {
            startActivity(Intent(this, StProfileActivity::class.java))
        }

        //Notification click
        img_notification_toolbar.setSafeOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }
    }

    override fun onBackPressed() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }


    private fun setWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false

        // Every link but the viewer's own is opened through the Google Docs viewer
        webView.webViewClient = object : WebViewClient() {
            // Pages of the viewer itself load directly. Returning true cancels the WebView's own
            // load of any other clicked link; the link is loaded again wrapped in the viewer
            // address instead.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("https://docs.google.com/")) return false
                view.loadUrl("https://docs.google.com/viewerng/viewer?url=${Uri.encode(url)}")
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
            }

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                // Also hidden on error so the spinner does not stay up when no page finishes.
                progressBar.visibility = View.GONE
                Toast.makeText(
                    this@ViewUploadFileActivity,
                    "Error:$description",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        webView.loadUrl("https://docs.google.com/viewerng/viewer?url=${Uri.encode(url)}")
    }


    companion object {
        const val URL = "url"

        // This is to create intent to start this activity
        fun getStartIntent(context: Context, url: String): Intent {
            // Stores the link under URL, the key setUi reads back.
            return Intent(context, ViewUploadFileActivity::class.java).putExtra(URL, url)
        }
    }
}
