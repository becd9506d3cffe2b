/*
 * No-op NoHttp upload listener whose start, progress, finish, cancel and error callbacks all have
 * empty bodies, so passing it reacts to no upload event.
 */
package com.brivatia.peanuthull.tunnel.nohttp;

import com.yolanda.nohttp.OnUploadListener;

public class DefaultUploadListener implements OnUploadListener {

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onCancel(int what) {

    }

    @Override
    public void onProgress(int what, int progress) {

    }

    @Override
    public void onFinish(int what) {

    }

    @Override
    public void onError(int what, Exception exception) {

    }
}
