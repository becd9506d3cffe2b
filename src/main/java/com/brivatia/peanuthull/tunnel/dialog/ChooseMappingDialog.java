/*
 * Shows a bottom-anchored sheet for choosing between an HTTP mapping and a TCP mapping, with a
 * cancel row. The constructor inflates the view and wires the three rows, and onCreate attaches
 * the view and sizes the window. Each tap notifies the IMappingItemChoose listener for the chosen
 * kind, then always cancels the dialog and reports the tap for analytics.
 */
package com.brivatia.peanuthull.tunnel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ChooseMappingDialog extends Dialog implements View.OnClickListener {

    private View mView;
    private TextView product_info;

    private IMappingItemChoose listener;

    public ChooseMappingDialog(Context context) {
        super(context, R.style.CustomDialog);

        mView = LayoutInflater.from(context).inflate(R.layout.choose_mapping_view, null);
        product_info = mView.findViewById(R.id.product_info);
        mView.findViewById(R.id.http_mapping).setOnClickListener(this);
        mView.findViewById(R.id.tcp_mapping).setOnClickListener(this);
        mView.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);

        setCanceledOnTouchOutside(true);
        //设置dialog是否可以通过返回键消失
        this.setCancelable(true);
        setDialogWindow();
    }

    /**
     * Makes the window full width and only as tall as its content, anchors it at the bottom start
     * edge and applies the popwindow_add_host animation. If getWindow() returns null, it does
     * nothing.
     */
    private void setDialogWindow() {
        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            return;
        }
        android.view.WindowManager.LayoutParams mWindowManagerLayoutParams = dialogWindow.getAttributes();
        mWindowManagerLayoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        mWindowManagerLayoutParams.height = android
                .view.WindowManager.LayoutParams.WRAP_CONTENT;
        //设置dialog显示的位置
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.START);
        dialogWindow.setWindowAnimations(R.style.popwindow_add_host);
        // Writing the params back is what applies the new width and height to the window.
        dialogWindow.setAttributes(mWindowManagerLayoutParams);
    }

    public void setOnMappingItemChooseListener(IMappingItemChoose listener) {
        this.listener = listener;
    }

    /**
     * A null or empty info becomes "6" before it is formatted into open_http_message, so ""
     * produces getString(open_http_message, "6"). This works before show() because the view is
     * built in the constructor.
     */
    public void setProductInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            info = "6";
        }
        if (product_info != null) {
            product_info.setText(getContext().getString(R.string.open_http_message, info));
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel row matches neither branch, so a tap on it only closes the dialog and reports
        // the tap.
        int id = v.getId();
        if (id == R.id.http_mapping) {
            if (listener != null) {
                listener.onChooseHttpMapping();
            }

        } else if (id == R.id.tcp_mapping) {
            if (listener != null) {
                listener.onChooseTcpMapping();
            }

        }
        // Runs after the listener, so the listener is called while the dialog is still showing.
        cancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Called only for the two mapping rows, never for the cancel row or for a back-key or
     * outside-touch dismissal.
     */
    public interface IMappingItemChoose {
        void onChooseHttpMapping();

        void onChooseTcpMapping();
    }

}
