package com.dradalor.ui.student.st_dashboard

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View

private class AdOpenClickListener(
    private val activity: StDashboardActivity,
    private val dialog: Dialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        // The !! throws when the launching intent carries no "link" extra.
        val urlString = activity.intent.getStringExtra("link")!!
        // Prefix a scheme only when the link has none
        if (!urlString.contains("http://") && !urlString.contains("https://")) activity.link = "http://" + activity.link

        val uri: Uri = Uri.parse(activity.link)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        activity.startActivity(intent)
        // A missing "id" extra becomes the text "null" through toString().
        activity.id = activity.intent.getStringExtra("id").toString()
        activity.advStatus = "open"
        activity.adStatus()
        dialog.dismiss()
    }
}
