/*
 * Shows a full-screen, non-cancelable confirm dialog with a title, a message, a cancel button and
 * a confirm button. The views are inflated in the constructor, so chained setters can fill them
 * before show(). onCreate attaches the view, blocks back-key and outside-touch dismissal and
 * stretches the window to MATCH_PARENT in both directions. Either button calls its listener with
 * the matching DialogInterface constant, then always cancels the dialog and reports the tap.
 */
package com.brivatia.peanuthull.tunnel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private View mView;
    private TextView dialogTitle;
    private TextView dialogMessage;
    private Button btnCancel;
    private Button btnConfirm;

    /**
     * Optional. onClick skips a null listener but still closes the dialog.
     */
    private DialogInterface.OnClickListener mCancelListener;
    private DialogInterface.OnClickListener mConfirmListener;

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);

        mView = LayoutInflater.from(context).inflate(R.layout.custom_dialog_view, null);
        dialogTitle = mView.findViewById(R.id.dialog_title);
        dialogMessage = mView.findViewById(R.id.dialog_message);
        btnCancel = mView.findViewById(R.id.cancel);
        btnConfirm = mView.findViewById(R.id.confirm);

        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);

        // With both the back key and outside touches disabled, only a button tap or the caller can
        // close the dialog.
        setCancelable(false);
        //防止点击dialog以外的区域,使dialog消失
        setCanceledOnTouchOutside(false);

        setDialogWindow();
    }

    /**
     * Stretches the window to fill the screen in both directions. It is skipped when getWindow()
     * returns null.
     */
    private void setDialogWindow() {
        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            return;
        }
        WindowManager.LayoutParams mWindowManagerLayoutParams = dialogWindow.getAttributes();
        mWindowManagerLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowManagerLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(mWindowManagerLayoutParams);
    }


    public CustomDialog setDialogTitle(String title) {
        if (dialogTitle != null) {
            dialogTitle.setText(title);
        }
        return this;
    }

    public CustomDialog setDialogMessage(String msg) {
        if (dialogMessage != null) {
            dialogMessage.setText(msg);
        }
        return this;
    }

    /**
     * Sets the cancel button's label, not a message body.
     */
    public CustomDialog setCancelMessage(String msg) {
        if (btnCancel != null) {
            btnCancel.setText(msg);
        }

        return this;
    }

    public CustomDialog setConfirmMessage(String msg) {
        if (btnConfirm != null) {
            btnConfirm.setText(msg);
        }
        return this;
    }

    /**
     * The stored listener runs before cancel(), while the dialog is still showing.
     */
    public CustomDialog setCancelListener(DialogInterface.OnClickListener listener) {
        this.mCancelListener = listener;
        return this;
    }

    public CustomDialog setConfirmListener(DialogInterface.OnClickListener listener) {
        this.mConfirmListener = listener;
        return this;
    }

    /**
     * Only hides the button. Any listener already set stays stored, and the space is reclaimed
     * because GONE is used.
     */
    public CustomDialog hideCancelView() {
        if (btnCancel != null) {
            btnCancel.setVisibility(View.GONE);
        }
        return this;
    }

    public CustomDialog hideConfirmView() {
        if (btnConfirm != null) {
            btnConfirm.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public void onClick(View view) {
        // A click from any other view id skips both branches and only closes the dialog.
        int id = view.getId();
        if (id == R.id.cancel) {
            if (mCancelListener != null) {
                mCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }

        } else if (id == R.id.confirm) {
            if (mConfirmListener != null) {
                mConfirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        }
        // Both buttons close the dialog once their listener returns, whatever the listener did.
        cancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
