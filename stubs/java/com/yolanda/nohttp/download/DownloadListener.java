// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

/**
 * Download callbacks, on the main thread.
 */
public interface DownloadListener {

    void onDownloadError(int what, Exception exception);

    /**
     * @param isResume  the download continues a partial file
     * @param rangeSize bytes already in the partial file
     * @param allCount  size of the whole file, 0 when the server does not tell
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /**
     * @param progress  percent 0-100, reported when it changes
     * @param fileCount bytes of the file so far
     */
    void onProgress(int what, int progress, long fileCount);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
