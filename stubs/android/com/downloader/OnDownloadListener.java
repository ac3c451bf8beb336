// Stand-in for PRDownloader's OnDownloadListener (com.downloader, not served here): completion or
// error of one download, called on the main thread. Java, because the app overrides onError with
// both a nullable and a non-null Error parameter.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(com.downloader.Error error);
}
