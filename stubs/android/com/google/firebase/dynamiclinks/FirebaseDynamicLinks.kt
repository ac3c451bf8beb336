// Stand-in for Firebase Dynamic Links (not served here): createDynamicLink() starts a
// DynamicLink.Builder; getDynamicLink(intent) reads a received link from the intent's data, as
// its "link" query parameter or else the data Uri itself, in a completed play-services Task
// (result null when the intent carries no data).
package com.google.firebase.dynamiclinks

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {

    fun createDynamicLink(): DynamicLink.Builder = DynamicLink.Builder()

    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> {
        val data = intent?.data ?: return Tasks.forResult(null)
        val link = data.takeIf { it.isHierarchical }?.getQueryParameter("link")
        return Tasks.forResult(PendingDynamicLinkData(link?.let { android.net.Uri.parse(it) } ?: data))
    }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}
