/*
 * Error consumer for Rx subscriptions that only logs a fixed info message; the throwable passed in
 * is neither logged nor rethrown.
 */
package com.brivatia.peanuthull.tunnel.nohttp;

import com.brivatia.peanuthull.tunnel.util.LogUtil;

import io.reactivex.functions.Consumer;

public class DefaultErrorConsumer implements Consumer<Throwable> {

    private static String TAG = "DefaultErrorConsumer";

    @Override
    public void accept(Throwable throwable) throws Exception {
        LogUtil.i(TAG, "accept");
    }
}
