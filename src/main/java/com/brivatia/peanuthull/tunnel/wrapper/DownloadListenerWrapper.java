/*
 * Implements every NoHttp DownloadListener callback as an empty method, so a subclass overrides
 * only the download events it handles and the rest do nothing.
 */
package com.brivatia.peanuthull.tunnel.wrapper;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

/**
 * Download listener with empty callbacks; callers override the ones they need.
 */
public abstract class DownloadListenerWrapper implements DownloadListener {
    /**
     * Left empty, a failed download reports nothing unless the subclass overrides this.
     */
    @Override
    public void onDownloadError(int what, Exception exception) {

    }

    @Override
    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

    }

    @Override
    public void onProgress(int what, int progress, long fileCount) {

    }

    @Override
    public void onFinish(int what, String filePath) {

    }

    @Override
    public void onCancel(int what) {

    }
}
