/*
 * Bundles the callback and parameters that WebView hands to a file chooser, so another component
 * can show the chooser and answer; both are fixed at construction.
 */
package com.brivatia.peanuthull.tunnel.bean;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 网页选择文件请求：what WebChromeClient.onShowFileChooser was given, handed to the Activity
 * that shows the chooser and answers the callback.
 */
public class UploadFileParams {
    /**
     * Android expects this callback to be invoked once, with the chosen Uris or null, before the
     * page can open another chooser.
     */
    private final ValueCallback<Uri[]> filePathCallback;
    private final WebChromeClient.FileChooserParams fileChooserParams;

    public UploadFileParams(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        this.fileChooserParams = fileChooserParams;
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public WebChromeClient.FileChooserParams getFileChooserParams() {
        return fileChooserParams;
    }
}
