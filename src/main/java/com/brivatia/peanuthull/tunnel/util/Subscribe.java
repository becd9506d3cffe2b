package com.brivatia.peanuthull.tunnel.util;

import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx 线程切换与订阅取消
 */
public class Subscribe {

    /**
     * Subscribes upstream on the io scheduler and delivers the results on the main thread, so the
     * subscriber may touch views.
     */
    public static <T> FlowableTransformer<T, T> switchSchedulers() {
        // Operators composed before this run on io. Only what follows observeOn, the subscriber
        // included, runs on the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Disposes every given subscription that is still running; null entries are skipped.
     */
    public static void cancelDisposable(Disposable... disposables) {
        // This covers an explicit null array. Null elements are skipped in the loop.
        if (disposables == null) {
            return;
        }
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }
}
