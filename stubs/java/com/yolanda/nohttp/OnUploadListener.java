// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp;

public interface OnUploadListener {

    void onStart(int what);

    void onCancel(int what);

    void onProgress(int what, int progress);

    void onFinish(int what);

    void onError(int what, Exception exception);
}
