/*
 * Shows a non-cancelable loading indicator with tip text and an optional auto-dismiss timeout.
 * When a timeout is set, each show posts a delayed TIME_OUT_MSG to the handler. If the dialog is
 * still showing when that message arrives, the timeout listener runs and the dialog dismisses
 * itself. dismissLoadingDialog withdraws the pending message and the listener before dismissing.
 */
package com.brivatia.peanuthull.tunnel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;

public class LoadingDialog extends Dialog implements DialogInterface.OnShowListener {
    private final static String TAG = LoadingDialog.class.getSimpleName();
    private final static int TIME_OUT_MSG = 1;

    private TextView mMessage;
    private View mView;
    /**
     * Delay in milliseconds for sendEmptyMessageDelayed. -1, set in the constructor, means no
     * timeout.
     */
    private int timeOut;
    private OnTimeoutListener mOnTimeoutListener;

    /**
     * A Handler built with no looper is bound to the looper of the thread that constructs the
     * dialog, so the timeout runs on that thread. The isShowing check drops a message that arrives
     * after the dialog has already closed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_OUT_MSG) {
                if (isShowing()) {
                    if (mOnTimeoutListener != null) {
                        mOnTimeoutListener.onTimeOut();
                    }
                    dismiss();
                }
            }
        }
    };

    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_view, null);
        mMessage = mView.findViewById(R.id.tipTextView);
        timeOut = -1;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Removing first keeps a single pending timeout per dialog. For example, after
        // setTimeOut(10000), showing twice 3000 ms apart dismisses the dialog 10000 ms after the
        // second show.
        if (timeOut != -1) {
            if (mHandler != null) {
                Log.i(TAG, "mHandler " + timeOut);
                mHandler.removeMessages(TIME_OUT_MSG);
                mHandler.sendEmptyMessageDelayed(TIME_OUT_MSG, timeOut);
            }
        }
    }

    public LoadingDialog(Context context) {
        this(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(false);
        //防止点击dialog以外的区域,使dialog消失
        setCanceledOnTouchOutside(false);
        // Registering here still catches the first show, because onCreate runs inside that first
        // show() call.
        setOnShowListener(this);
    }

    public void setTips(CharSequence tips) {
        if (mMessage != null) {
            mMessage.setText(tips);
        }
    }

    public void setTips(int resID) {
        if (mMessage != null) {
            mMessage.setText(resID);
        }
    }

    /**
     * Read only in onShow, so a new value takes effect at the next show.
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setOnTimeoutListener(OnTimeoutListener listener) {
        mOnTimeoutListener = listener;
    }

    public interface OnTimeoutListener {
        void onTimeOut();
    }

    /**
     * A plain dismiss() leaves TIME_OUT_MSG queued, although the handler ignores it while the
     * dialog is hidden. This path removes the message and clears the listener so neither can fire
     * later.
     */
    public void dismissLoadingDialog() {
        if (mHandler != null) {
            mHandler.removeMessages(TIME_OUT_MSG);
            mOnTimeoutListener = null;
        }
        dismiss();
    }

}
