/*
 * Shows a non-cancelable app-update prompt built from a DownloadInfo. The constructor copies the
 * message, the new version and the force flag. onCreate fills the title and the scrollable message
 * and hides the dismiss button for a forced update, so a forced prompt offers no close control of
 * its own. The update button opens the market page for this app's package through
 * UIUtils.OpenMarket and leaves the dialog showing.
 */
package com.brivatia.peanuthull.tunnel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.bean.DownloadInfo;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private TextView message;
    private TextView versionInfo;
    private Button btn_update;
    private String msg;
    private String newVersion;
    private String downloadUrl;
    private View btn_dismiss;
    private boolean isForce;
    private Activity activity;

    public UpdateDialog(Activity activity, DownloadInfo update) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        msg = update.getMessage();
        newVersion = update.getNewVersion();
        downloadUrl = update.getDownloadUrl();
        isForce = update.isForce();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        versionInfo = findViewById(R.id.tv_update_title);
        // Replaces the literal "%s" instead of formatting. A template "v%s" with newVersion "2.3"
        // gives "v2.3". A null or empty version uses the laster string instead.
        String latest = getContext().getString(R.string.update_to_latest);
        if (!TextUtils.isEmpty(newVersion)) {
            latest = latest.replace("%s", newVersion);
        } else {
            latest = latest.replace("%s", getContext().getString(R.string.laster));
        }
        versionInfo.setText(latest);
        message = findViewById(R.id.tv_update_msg);
        message.setMovementMethod(ScrollingMovementMethod.getInstance());  //当文本框里面的内容过长时，让文本内容自动实现翻滚
        message.setText(msg);
        btn_update = findViewById(R.id.btn_dialog_update);
        btn_update.setOnClickListener(this);
        btn_dismiss = findViewById(R.id.btn_update_dismiss);
        // For a forced update the dismiss button is GONE. Since the back key and outside touches
        // are also disabled, the dialog cannot be closed from its own UI.
        btn_dismiss.setVisibility(isForce ? View.GONE : View.VISIBLE);
        btn_dismiss.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_dialog_update:
                // Passes this app's own package name. The dialog stays open, so the prompt is
                // still there when the user returns.
                UIUtils.OpenMarket(activity, getContext().getPackageName());
                break;
            case R.id.btn_update_dismiss:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
