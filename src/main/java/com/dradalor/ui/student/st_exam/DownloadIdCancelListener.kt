package com.dradalor.ui.student.st_exam

import com.downloader.OnCancelListener

/**
 * No-op: cancelling a download triggers no follow-up action here.
 */
internal class DownloadIdCancelListener() : OnCancelListener {
    override fun onCancel() {}
}
