/*
 * Shows a non-cancelable message dialog with an optional title, a message and OK/cancel buttons,
 * set up through chained setters before it is shown. The layout is inflated in the constructor, so
 * every setter can change the views before show() triggers onCreate, which only attaches the
 * prebuilt view. Button taps come back to onClick. It forwards each tap to the stored
 * DialogInterface listener with the standard positive or negative button constant, then reports
 * the tap to the Sensors Data auto-track helper.
 */
package com.brivatia.peanuthull.tunnel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class BaseCommonButtonDialog extends Dialog implements View.OnClickListener {

    private Button btnOK;
    private Button btnCancel;
    private TextView tvTitle;
    private TextView tvMsg;
    private View mView;
    private Context mContext;

    /**
     * Both listeners stay null until a setter stores one; onClick checks for null, so a button
     * with no listener still runs its own close and tracking steps.
     */
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;

    public BaseCommonButtonDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        this.mContext = context;
        initView();
    }

    /**
     * Runs from the constructor, before onCreate. Both buttons route to this same onClick, which
     * tells them apart by view id.
     */
    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_base_single_button_msg, null);
        btnOK = mView.findViewById(R.id.btn_ok);
        tvTitle = mView.findViewById(R.id.tv_title);
        tvMsg = mView.findViewById(R.id.tv_message);
        btnOK.setOnClickListener(this);
        btnCancel = mView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // With the back key disabled, the dialog closes only through cancel() on the cancel button
        // or a dismiss from the caller.
        setCancelable(false);
    }

    /**
     * Setting a title also forces the title view visible, so a dialog that never calls
     * setCommonTitle keeps whatever visibility the layout gives it.
     */
    public BaseCommonButtonDialog setCommonTitle(int resId) {
        if (tvTitle != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(resId);
        }
        return this;
    }

    public BaseCommonButtonDialog setCommonTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        return this;
    }

    public BaseCommonButtonDialog setMessage(int resId) {
        if (tvMsg != null) {
            tvMsg.setText(resId);
        }
        return this;
    }

    public BaseCommonButtonDialog setMessage(String message) {
        if (tvMsg != null) {
            tvMsg.setText(message);
        }
        return this;
    }


    /**
     * Replaces any earlier positive listener. A null listener leaves the OK button doing nothing
     * but the analytics report.
     */
    public BaseCommonButtonDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        if (btnOK != null) {
            btnOK.setText(resId);
        }
        this.mPositiveListener = listener;
        return this;
    }

    public BaseCommonButtonDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        if (btnOK != null) {
            btnOK.setText(text);
        }
        this.mPositiveListener = listener;
        return this;
    }

    public BaseCommonButtonDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        if (btnCancel != null) {
            btnCancel.setText(resId);
        }
        this.mNegativeListener = listener;
        return this;
    }

    /**
     * Changes only the label and keeps whatever listener was stored before.
     */
    public BaseCommonButtonDialog setPositiveBtnText(int resId) {
        if (btnOK != null) {
            btnOK.setText(resId);
        }
        return this;
    }

    public BaseCommonButtonDialog setNegativeBtnText(int resId) {
        if (btnCancel != null) {
            btnCancel.setText(resId);
        }
        return this;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden cancel button also gives up its space in the
     * layout.
     */
    public BaseCommonButtonDialog setShowCancelButton(boolean isShow) {
        if (btnCancel != null) {
            btnCancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    @Override
    public void onClick(View view) {
        // The OK branch does not close the dialog, so its listener must dismiss it if it should
        // close. The cancel branch calls its listener first and then cancel(), so that listener
        // still sees the dialog showing.
        switch (view.getId()) {
            case R.id.btn_ok:
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case R.id.btn_cancel:
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                cancel();
                break;
        }
        // Runs after the switch for every click, including ids the switch does not match.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
