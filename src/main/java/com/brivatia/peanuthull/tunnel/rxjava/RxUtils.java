/*
 * Builds the app-wide error transformer. Values pass through unchanged. An authorization failure
 * is replaced by a ConnectFailAlertDialog marker. For that marker, the retry config's condition is
 * the token-expired dialog; any other error gets a default RetryConfig. A last callback logs each
 * error's message and whether it is the marker.
 */
package com.brivatia.peanuthull.tunnel.rxjava;

import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.constant.Constants;
import com.brivatia.peanuthull.tunnel.throwable.ConnectFailAlertDialog;
import com.brivatia.peanuthull.tunnel.throwable.RxThrowable;
import com.brivatia.peanuthull.tunnel.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.Single;

public class RxUtils {
    private static final String TAG = RxUtils.class.getSimpleName();

    public static <T> GlobalErrorTransformer<T> handleGlobalError(BaseActivity activity) {
        return new GlobalErrorTransformer<>(
                Observable::just,
                throwable -> {
                    if (isTokenError(throwable)) {
                        // Swapping in the marker type lets the retry-config chooser below tell
                        // token failures apart from all other errors with a simple instanceof
                        // test.
                        return Observable.error(new ConnectFailAlertDialog());
                    }
                    // Non-token errors are passed on unchanged.
                    return Observable.error(throwable);
                },
                throwable -> throwable instanceof ConnectFailAlertDialog ?
                        new RetryConfig(() -> TokenExpireDialog
                                .showTokenExpireDialog(activity)
                                .flatMap(Single::just))
                        : new RetryConfig(),
                throwable -> LogUtil.i(TAG, "throwable" + throwable.getMessage() + "bool" + (throwable instanceof ConnectFailAlertDialog)));
    }

    /**
     * True only for an RxThrowable whose error code equals Constants.AUTHORIZATION_ERROR; any
     * other Throwable, including null, gives false.
     */
    public static boolean isTokenError(Throwable throwable) {
        return throwable instanceof RxThrowable
                && ((RxThrowable) throwable).getErrorCode() == Constants.AUTHORIZATION_ERROR;
    }
}
