/*
 * Shows one remote resource passed in by intent. When the type extra is exactly "file", the URL is
 * wrapped in the viewer page and loaded into a WebView; otherwise Glide loads it as an image.
 * onCreate sets the layout before setUi reads the extras, so url and type are filled before the
 * branch picks which views to show. Each resume reloads the stored user through the exam view
 * model and puts its profile image in the toolbar avatar.
 */
package com.dradalor.ui.student.view_file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_exam.ViewModel.StExamViewModel
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.android.viewmodel.ext.android.viewModel

class ViewFileActivity : AppCompatActivity() {


    companion object {
        const val URL = "url"
        const val TYPE = "type"


        /**
         * Both extras are always put here, under the same keys that setUi reads back.
         */
        fun getStartIntent(context: Context, url: String, type: String): Intent {

            return Intent(context, ViewFileActivity::class.java).putExtra(
                URL, url
            ).putExtra(TYPE, type)
        }

    }

    private val stExamViewModel: StExamViewModel by viewModel()

    /**
     * These stay empty strings if the activity starts without extras, which sends it down the
     * image branch.
     */
    var url = ""
    var type = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_view_file)
        setUi()
    }

    fun setUi() {
        val bundle = intent.extras
        if (bundle != null) {
            // If a key is absent, getString returns null and toString turns it into the text
            // "null", so url never holds null.
            url = bundle.getString(URL).toString()
            type = bundle.getString(TYPE).toString()
        }
        findViewById<ImageView>(R.id.img_menu).setImageResource(R.drawable.ic_back1)
        // Only the exact string "file" picks the WebView; any other value, including an empty one,
        // shows the image view.
        if (type == "file") {
            findViewById<ConstraintLayout>(R.id.cs_file).visible()
            findViewById<ImageView>(R.id.img_msg).gone()
            setWebView()
        } else {
            findViewById<ConstraintLayout>(R.id.cs_file).gone()
            findViewById<ImageView>(R.id.img_msg).visible()
            Glide.with(this).load(url).into(findViewById<ImageView>(R.id.img_msg))

        }
        findViewById<ImageView>(R.id.img_menu).setSafeOnClickListener {
            hideKeyboard()
            onBackPressed()
        }
        findViewById<CircleImageView>(R.id.img_profile).setSafeOnClickListener {
            this.startActivity(Intent(this, StProfileActivity::class.java))
        }
        findViewById<ImageView>(R.id.img_notification_toolbar).setSafeOnClickListener {
            this.startActivity(Intent(this, NotificationActivity::class.java))
        }
    }

    /**
     * super is not called; the slide animation is set before finish closes the screen.
     */
    override fun onBackPressed() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    // Files are rendered through the Google Docs viewer
    private fun setWebView() {

        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        // Pinch zoom stays available while the on-screen zoom buttons are hidden by the next line.
        findViewById<WebView>(R.id.webView).settings.setBuiltInZoomControls(true);

        findViewById<WebView>(R.id.webView).settings.setDisplayZoomControls(false);
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(webView: WebView, Url: String): Boolean {
                // Pages of the viewer itself load directly; each other link followed inside the page
                // is wrapped in the viewer URL again. Returning true stops the WebView from also
                // loading the raw link.
                if (Url.startsWith("https://docs.google.com/")) return false
                webView.loadUrl("https://docs.google.com/viewerng/viewer?url=" + Uri.encode(Url))
                return true
            }

            // This runs for each finished page, including pages reached by the redirect handling
            // above, so the spinner goes away after the first load.
            override fun onPageFinished(webView: WebView, Url: String) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

            }

            // Hides the spinner and shows the error description in a short toast, while the
            // WebView stays on screen.
            override fun onReceivedError(
                webView: WebView,
                errorCode: Int,
                description: String,
                fallingUrl: String
            ) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                Toast.makeText(
                    this@ViewFileActivity,
                    "Error:$description", Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
        // Uri.encode escapes the file URL so its own query characters stay inside the viewer's url
        // parameter; for example "a?b=1" becomes "a%3Fb%3D1".
        findViewById<WebView>(R.id.webView).loadUrl("https://docs.google.com/viewerng/viewer?url=" + Uri.encode(url))

    }


    override fun onResume() {
        super.onResume()
        stExamViewModel.getUserFromPref()
        // Removing earlier observers first keeps repeated resumes from stacking several observers
        // on this activity.
        stExamViewModel.user.removeObservers(this)
        stExamViewModel.user.observe(this,
            {
                // The safe call passes null to Glide when the user is null.
                Glide.with(this).load(it?.profileImage)
                    .into(findViewById<CircleImageView>(R.id.img_profile))
            })

    }
}
