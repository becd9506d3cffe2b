/*
 * Scrolls a screen's content up when the soft keyboard opens and back down when it closes.
 * KeyboardHeightProvider reports heights to onKeyboardHeightChanged. The first report is applied
 * at once, and later ones are debounced by 200 ms on a main-looper Handler. applyHeightChange then
 * animates contentView's scroll so the first EditText, either passed in or found by a depth-first
 * search, sits 50 dp below the status bar. setOnKeyProviderHeightChange must run before reports
 * arrive, and removeOnKeyProviderHeight detaches and closes the provider.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivatia.peanuthull.tunnel.listeners.KeyboardHeightObserver;
import com.brivatia.peanuthull.tunnel.listeners.OnViewMoveListener;
import com.brivatia.peanuthull.tunnel.popup.KeyboardHeightProvider;

public class KeyboardHeightHandler implements KeyboardHeightObserver {

    private static final int MESSAGE_APPLY_KEYBOARD_HEIGHT = 10;
    private static final String TAG = KeyboardHeightHandler.class.getSimpleName();
    private ViewGroup contentView;
    /**
     * Scroll distance, computed lazily and recomputed on each report while it is 10 or less.
     */
    private int scrollHeight;
    private KeyboardHeightProvider keyboardHeightProvider;
    private OnViewMoveListener mListener;
    /**
     * Last keyboard height handled; a repeated equal height is ignored.
     */
    private int lastHeightDifferent;
    /**
     * True while this handler has scrolled the content up, so that opening and closing each
     * animate only once.
     */
    private boolean isMove;
    private Activity mActivity;
    private View firstChildView;
    /**
     * Set once a search has run, so a screen with no EditText is not searched again.
     */
    private boolean isFindFirstChild;
    /**
     * False until the first height is applied; after that, reports go through the delayed handler
     * message.
     */
    private boolean isChange;

    public void setOnKeyProviderHeightChange(Activity act, View firstChildView, ViewGroup contentView) {
        this.firstChildView = firstChildView;
        this.contentView = contentView;
        this.mActivity = act;
        // The provider is created once and reused on later calls.
        if (keyboardHeightProvider == null) {
            keyboardHeightProvider = new KeyboardHeightProvider(act);
        }
        keyboardHeightProvider.setKeyboardHeightObserver(this);
        if (contentView != null) {
            // Starting is deferred through contentView.post; with a null contentView the provider
            // is never started.
            contentView.post(() -> keyboardHeightProvider.start());

        }
    }

    public void removeOnKeyProviderHeight() {
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.setKeyboardHeightObserver(null);
            keyboardHeightProvider.close();
        }
    }

    public void setOnViewMoveListener(OnViewMoveListener listener) {
        mListener = listener;
    }

    private void applyHeightChange(int height, int orientation) {
        isChange = true;
        if (contentView == null) {
            return;
        }
        if (firstChildView == null && !isFindFirstChild) {
            getFirstEditorChild(contentView);
        }
        if (firstChildView == null) {
            return;
        }
        View child = firstChildView;
        // For example, a child at window y 900 px, a 60 px status bar and 50 dp = 150 px at
        // density 3 give scrollHeight = 900 - 60 - 150 = 690.
        if (scrollHeight <= 10) {
            int[] location = new int[2];
            child.getLocationInWindow(location);
            int statusBarHeight = UIUtils.getStatusBarHeight(mActivity);
            scrollHeight = location[1] - statusBarHeight - UIUtils.dp2px(50, mActivity);
        }
        if (height != lastHeightDifferent) {
            // Heights below UIUtils.getMinKeyboardHeight count as the keyboard being closed.
            if (height >= UIUtils.getMinKeyboardHeight(mActivity)) {
                if (scrollHeight > 0 && !isMove) {
                    isMove = true;
                    scrollToPos(0, scrollHeight);
                    if (null != mListener) {
                        mListener.onViewMove(scrollHeight);
                    }
                }
            } else if (contentView.getScrollY() > 0) {
                if (isMove) {
                    isMove = false;
                    scrollToPos(scrollHeight, 0);
                }

            }
            // Recorded even when no scroll happened, so the same height will not be reconsidered.
            lastHeightDifferent = height;
        }
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        if (null != mHandler && isChange) {
            // Dropping any pending message means only the last report within 200 ms is applied.
            mHandler.removeMessages(MESSAGE_APPLY_KEYBOARD_HEIGHT);
            Message message = Message.obtain(mHandler, MESSAGE_APPLY_KEYBOARD_HEIGHT, height, orientation);
            mHandler.sendMessageDelayed(message, 200);
        } else {
            applyHeightChange(height, orientation);
        }

    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_APPLY_KEYBOARD_HEIGHT) {
                applyHeightChange(msg.arg1, msg.arg2);
            }
        }
    };

    /**
     * 获取到第一个有输入框的view
     */
    private void getFirstEditorChild(ViewGroup viewGroup) {
        // Set before the null check and the recursion, so the search is attempted only once per
        // handler.
        isFindFirstChild = true;
        if (null == viewGroup) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewGroup) {
                // Stops as soon as a nested group yields an EditText, so children are searched
                // depth-first in child-index order.
                getFirstEditorChild((ViewGroup) childView);
                if (firstChildView != null) {
                    return;
                }
            } else if (childView instanceof EditText) {
                firstChildView = childView;
                return;
            }
        }
    }


    private void scrollToPos(int start, int end) {
        // Animates over 250 ms, calling contentView.scrollTo with each intermediate value.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            if (contentView != null) {
                contentView.scrollTo(0, value);
            }
        });
        valueAnimator.start();
    }


}
