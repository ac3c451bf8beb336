// Stand-in for PRDownloader's request listeners (com.downloader, not served here): the ones the
// app sets on a DownloadRequest, as SAM interfaces so that Kotlin lambdas fit.
package com.downloader

fun interface OnStartOrResumeListener {
    fun onStartOrResume()
}

fun interface OnPauseListener {
    fun onPause()
}

fun interface OnCancelListener {
    fun onCancel()
}

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

/** Bytes written so far and the total (-1 when the server gives no length). */
class Progress(val currentBytes: Long, val totalBytes: Long)
