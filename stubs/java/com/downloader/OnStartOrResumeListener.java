// Stand-in for PRDownloader (com.downloader): listener the caller registers on a DownloadRequest.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
