// Stand-in for PRDownloader (com.downloader): listener the caller registers on a DownloadRequest.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();
    void onError(Error error);
}
