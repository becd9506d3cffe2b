/*
 * Shows a splash advertisement before the login screen. It opens LoginActivity straight away if
 * the stored policy flag is missing or there is no network. Otherwise it fetches ad info, loads
 * the picture with Glide and runs a skip countdown. A delayed MSG_TIME_OUT message is the fallback
 * if the picture never arrives. Every exit goes through skipMain. The static flags isSkip and
 * isClickAdvertising make sure LoginActivity is opened once, and not while an ad click's redirect
 * is showing.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.bean.AdverInfo;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.JsonFormat;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.brivatia.peanuthull.tunnel.util.SPUtils;
import com.brivatia.peanuthull.tunnel.util.StatusBarUtil;
import com.brivatia.peanuthull.tunnel.util.Subscribe;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class AdActivity extends BaseActivity {
    private static final String TAG = AdActivity.class.getSimpleName();
    private static final int MSG_TIME = 0x01;
    /**
     * Posted in loadAdPrepare and removed once the ad picture is ready; if it fires first, the
     * handler calls skipMain.
     */
    private static final int MSG_TIME_OUT = 0x02;
    /**
     * Used both as the timeout in seconds (3 * 1000 = 3000 ms) and as the number of countdown
     * seconds.
     */
    private static final int TIME_DELAY = 0x03;
    /**
     * True after a click whose redirect succeeded; while set, skipMain returns early, and onResume
     * clears it and then navigates.
     */
    private static boolean isClickAdvertising = false;
    private ImageView iv_ad;
    private TextView btn_skip;
    /**
     * Set by skipMain so that late results (ad info, picture) check it and do not navigate a
     * second time.
     */
    private static boolean isSkip = false;
    private Disposable disposable;
    private Disposable skipDisposable;
    private Handler handler;
    private FrameLayout container;
    private String url;
    private boolean isRequestPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When UIUtils.isTaskRootAvail reports true, onCreate stops here with no layout and no ad
        // request.
        if (UIUtils.isTaskRootAvail(this)) {
            return;
        }
        // Both flags are static and outlive earlier instances, so they are reset for each new
        // screen.
        isSkip = false;
        isClickAdvertising = false;
        setContentView(R.layout.activity_ad);
        initView();
        loadAdPrepare();
        setStatusBar(container);
    }

    @Override
    protected void setStatusBar(View statusBarView) {
        StatusBarUtil.setTransparent(this);
        setDarkMode();
    }

    private void initView() {
        container = findViewById(R.id.container);
        iv_ad = findViewById(R.id.iv_ad);
        btn_skip = findViewById(R.id.btn_skip);
        iv_ad.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(url)) {
                // The redirect result decides whether skipMain is held back; if it returns false,
                // the countdown or timeout still leaves normally.
                isClickAdvertising = UIUtils.redirect(url, this);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        btn_skip.setOnClickListener(view->{
            skipMain();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        initHandler();
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TIME_OUT:
                        skipMain();
                        break;
                }
            }
        };
    }

    private void loadAdPrepare() {
        // Without the stored "REQUEST_POLICY_PERMISSION" flag, no ad is requested and the screen
        // goes straight on.
        if (!SPUtils.getBoolean("REQUEST_POLICY_PERMISSION", false, this)) {
            jumpMain();
            return;
        }
        if (!UIUtils.isNetworkConnected(this)) {
            showToast(R.string.neterror);
            jumpMain();
            return;
        }

        if (app != null)
            app.getLogManager();

        // If the picture is not ready within TIME_DELAY seconds, MSG_TIME_OUT makes the handler
        // leave the screen.
        if (handler != null)
            handler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_DELAY* 1000);

        // The response body becomes an AdverInfo through JsonFormat.getAdverUrl; any failure in
        // the chain goes to jumpMain.
        disposable = HttpRequestUtils.loadAD()
                .flatMap(responseBody -> JsonFormat.getAdverUrl(responseBody, AdActivity.this))
                .compose(Subscribe.switchSchedulers())
                .subscribe(adverInfo -> loadAdver(adverInfo), throwable -> {
                    String error = throwable.getMessage();
                    LogUtil.i(TAG, "error" + error);
                    jumpMain();
                });
    }


    private void loadAdver(AdverInfo adverInfo) {
        // Stored before the checks so the image click listener can redirect once the picture
        // shows.
        url = adverInfo.getUrl();
        // An expired ad, a missing picture URL, or a timeout that has already navigated all end
        // here without loading anything.
        if (UIUtils.exceedExpireDate(adverInfo.getExpireData()) ||
                TextUtils.isEmpty(adverInfo.getPicUrl()) || isSkip) {
            jumpMain();
            return;
        }
        Glide.with(this)
                .load(adverInfo.getPicUrl())
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        jumpMain();
                        // Returning false lets Glide carry on with its default handling instead of
                        // treating the failure as consumed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtil.i(TAG, "onResourceReady");
                        startCountDown();
                        // Cancelling the timeout here is what keeps the screen up for the full
                        // countdown.
                        handler.removeMessages(MSG_TIME_OUT);
                        btn_skip.setVisibility(View.VISIBLE);
                        container.setBackgroundColor(getResources().getColor(R.color.skin_background));
                        return false;
                    }
                }).into(iv_ad);
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Emits 0, 1, 2, 3 one second apart (take 4). Ticks 0 to 2 show the skip text with 3, 2
        // and 1, and tick 3 gives countDownTime 0, so updateCountDown calls skipMain.
        skipDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .take(TIME_DELAY+1)
                .compose(Subscribe.switchSchedulers())
                .subscribe(result -> {
                    LogUtil.i(TAG, "result" + String.valueOf(result));
                    if (result == null)
                        skipMain();
                    // If the subscription is gone, or a tick passes TIME_DELAY, the screen
                    // navigates instead of updating the label.
                    if (skipDisposable == null || skipDisposable.isDisposed() || result > TIME_DELAY) {
                        skipMain();
                    } else {
                        updateCountDown(result);
                    }
                });
    }

    private void updateCountDown(Long time) {
        // Seconds left is TIME_DELAY minus the tick: for example, tick 1 gives 2.
        int countDownTime = (int) (TIME_DELAY - time);
        LogUtil.i(TAG, "time" + countDownTime);
        if (countDownTime > 0) {
            btn_skip.setText(getString(R.string.skip) + countDownTime);
        } else if (countDownTime == 0) {
            skipMain();
        } else {
            stopCountDown();
            btn_skip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 停止倒计时
     */
    private void stopCountDown() {
        Subscribe.cancelDisposable(skipDisposable);
    }

    /**
     * Used by the fallback paths, so that whichever of them runs after the first navigation does
     * nothing.
     */
    private void jumpMain() {
        if (!isSkip) {
            skipMain();
        }
    }

    private void skipMain() {
        // While the ad's redirect is showing, the screen stays; onResume retries when the user
        // comes back.
        if (isClickAdvertising)
            return;
        // Cancelling the countdown and the pending timeout before starting LoginActivity prevents
        // a second skipMain from either source.
        stopCountDown();
        isSkip = true;
        removeHandler();
        Intent intent = new Intent(AdActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, because skipMain returns early while it is still set.
        if (isClickAdvertising) {
            isClickAdvertising = false;
            skipMain();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timeout, the countdown and the ad request, so that none of them calls back
        // after the activity is gone.
        removeHandler();
        stopCountDown();
        Subscribe.cancelDisposable(disposable);
    }

    private void removeHandler() {
        if (handler != null) {
            handler.removeMessages(MSG_TIME);
            handler.removeMessages(MSG_TIME_OUT);
        }
    }

    /**
     * Overridden with an empty body, so calling quitFullScreen on this activity does nothing.
     */
    @Override
    protected void quitFullScreen() {

    }
}
