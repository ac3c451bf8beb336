// Stand-in for PRDownloader's Error (com.downloader, not served here): why a download failed,
// handed to OnDownloadListener.onError.
package com.downloader

class Error(val message: String?)
