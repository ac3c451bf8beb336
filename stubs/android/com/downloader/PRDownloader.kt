// Stand-in for PRDownloader (com.downloader, not served here): download(url, dirPath, fileName)
// .build() gives a request whose start(listener) fetches the URL with OkHttp on a background
// thread into dirPath/fileName, returns a download id, and calls the listeners on the main
// thread: start, progress, then completion or error. No pause, resume or cancel.
package com.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

object PRDownloader {
    private val client by lazy { OkHttpClient() }
    private val lastId = AtomicInteger()

    /**
     * This does nothing in this stub, unlike PRDownloader, whose initialize sets up the components
     * its downloads use.
     */
    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String): DownloadRequestBuilder =
        DownloadRequestBuilder(url, dirPath, fileName)

    class DownloadRequestBuilder internal constructor(
        private val url: String,
        private val dirPath: String,
        private val fileName: String
    ) {
        fun build(): DownloadRequest = DownloadRequest(url, dirPath, fileName)
    }

    class DownloadRequest internal constructor(
        private val url: String,
        private val dirPath: String,
        private val fileName: String
    ) {
        private var onStartOrResume: OnStartOrResumeListener? = null
        /**
         * onPause and onCancel are kept but never called here, while PRDownloader calls them when
         * PRDownloader.pause or cancel is used with the request's id.
         */
        private var onPause: OnPauseListener? = null
        private var onCancel: OnCancelListener? = null
        private var onProgress: OnProgressListener? = null

        fun setOnStartOrResumeListener(listener: OnStartOrResumeListener): DownloadRequest =
            apply { onStartOrResume = listener }

        fun setOnPauseListener(listener: OnPauseListener): DownloadRequest = apply { onPause = listener }

        fun setOnCancelListener(listener: OnCancelListener): DownloadRequest = apply { onCancel = listener }

        fun setOnProgressListener(listener: OnProgressListener): DownloadRequest = apply { onProgress = listener }

        fun start(listener: OnDownloadListener): Int {
            // Ids simply count up from 1 here, whereas PRDownloader derives the id from url,
            // dirPath and fileName, so the same target gets the same id.
            val id = lastId.incrementAndGet()
            val main = Handler(Looper.getMainLooper())
            main.post { onStartOrResume?.onStartOrResume() }
            Thread {
                try {
                    val request = Request.Builder().url(url).build()
                    client.newCall(request).execute().use { response ->
                        val body = response.body
                        if (!response.isSuccessful || body == null) {
                            main.post { listener.onError(Error("HTTP ${response.code}")) }
                            return@use
                        }
                        val total = body.contentLength()
                        File(dirPath).mkdirs()
                        var written = 0L
                        var lastPercent = -1L
                        body.byteStream().use { input ->
                            File(dirPath, fileName).outputStream().use { output ->
                                val buffer = ByteArray(8192)
                                while (true) {
                                    val n = input.read(buffer)
                                    if (n < 0) break
                                    output.write(buffer, 0, n)
                                    written += n
                                    val percent = if (total > 0) written * 100 / total else written shr 18
                                    if (percent != lastPercent) {
                                        lastPercent = percent
                                        val progress = Progress(written, total)
                                        main.post { onProgress?.onProgress(progress) }
                                    }
                                }
                            }
                        }
                        main.post { listener.onDownloadComplete() }
                    }
                } catch (e: Exception) {
                    main.post { listener.onError(Error(e.message)) }
                }
            }.start()
            return id
        }
    }
}
