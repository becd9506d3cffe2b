/*
 * Runs a diagnosis of one host and port and shows each result line in the screen's list, colored
 * by its status, while a loading dialog covers the wait. onCreate reads the target from the IP and
 * PORT extras. initView registers this activity as the diagnose listener on ForwardServiceCallback
 * and starts the native domainDiagnose on a background thread. Results then arrive one at a time
 * through onDiagnoseResult and are drawn at once, and onDiagnoseResultCompleted dismisses the
 * dialog. The refresh button only marks the next run, whose first result wipes the old lines and
 * the copy buffer, and onDestroy unregisters the listener.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.dialog.LoadingDialog;
import com.brivatia.peanuthull.tunnel.enums.SelfDiagnoseStatus;
import com.brivatia.peanuthull.tunnel.jni.ForwardServiceCallback;
import com.brivatia.peanuthull.tunnel.jni.ForwardServiceJni;
import com.brivatia.peanuthull.tunnel.listeners.SelfDiagnoseCallback;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

public class MappedManagerActivity extends BaseActivity implements SelfDiagnoseCallback, LoadingDialog.OnTimeoutListener {
    private TunnelApplication mApp;
    private LinearLayout contentView;
    /**
     * Intent extra keys: callers put the target host under IP and the port under PORT.
     */
    public static final String IP = "IP";
    public static final String PORT = "PORT";
    private LoadingDialog mLoadingDialog;
    /**
     * Text of every line shown, joined with no separator, which the right_text button copies to
     * the clipboard.
     */
    private StringBuilder stringBuilder;
    /**
     * Set by the refresh button and cleared by the first result of the next run.
     */
    private boolean isRefresh;
    private String ip;
    private int port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapped_manager_ui);
        mApp = (TunnelApplication) getApplication();
        ip = getIntent().getStringExtra(IP);
        // With no PORT extra the diagnosis targets port 80.
        port = getIntent().getIntExtra(PORT, 80);
        initView();
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setOnTimeoutListener(this);
        // 20 * 1000 = 20000 ms; when it expires the dialog calls onTimeOut on this activity.
        mLoadingDialog.setTimeOut(20 * 1000);
        mLoadingDialog.setTips(getString(R.string.mappeding));
        // The listener must be set before the diagnose starts so that its first result already
        // reaches this activity.
        ForwardServiceCallback.setDiagnoseListener(this);
        // onDiagnoseResult uses stringBuilder and contentView, which are assigned below, so
        // results must not be delivered before initView returns.
        mappedManager();
        stringBuilder = new StringBuilder();
        findViewById(R.id.back).setOnClickListener(v -> finish());
        contentView = findViewById(R.id.contentView);
        ((TextView) findViewById(R.id.title)).setText(R.string.mapped_check);
        findViewById(R.id.right_text).setOnClickListener(v -> UIUtils.CopyClip(stringBuilder.toString(), getApplicationContext()));
        // Refresh does not clear the list here; old lines stay visible until the first new result
        // replaces them.
        findViewById(R.id.refresh).setOnClickListener(v -> {
            isRefresh = true;
            mappedManager();
        });
    }

    /**
     * Shows the dialog and then runs the blocking native call on a new thread; its output comes
     * back through the listener callbacks, not a return value.
     */
    private void mappedManager() {
        mLoadingDialog.show();
        new Thread(() -> ForwardServiceJni.getInstance().domainDiagnose(ip, port)).start();
    }

    /**
     * Appends text to the copy buffer and adds a black line to the view; the error and success
     * variants differ only in color.
     */
    private void addNormalText(LinearLayout contentView, String text) {
        stringBuilder.append(text);
        TextView textView = new TextView(this);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#000000"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        contentView.addView(textView);
    }

    /**
     * Red (#FF0000) line, used for RESULT_ERROR.
     */
    private void addErrorText(LinearLayout contentView, String text) {
        stringBuilder.append(text);
        TextView textView = new TextView(this);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#FF0000"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        contentView.addView(textView);
    }

    /**
     * Green (#53D115) line, used for RESULT_SUCCEED.
     */
    private void addHeightText(LinearLayout contentView, String text) {
        stringBuilder.append(text);
        TextView textView = new TextView(this);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#53D115"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        contentView.addView(textView);
    }

    @Override
    public void onDiagnoseResult(SelfDiagnoseStatus selfDiagnoseStatus, String s) {
        // Example: five lines are shown and refresh is pressed; the first new result removes all
        // five and empties the buffer, then adds itself, leaving one line.
        if (isRefresh) {
            isRefresh = false;
            contentView.removeAllViews();
            stringBuilder.delete(0, stringBuilder.length());
        }
        // A status outside these three cases adds nothing to the view or the buffer.
        switch (selfDiagnoseStatus) {
            case RESULT_NORMAL:
                addNormalText(contentView, s);
                break;
            case RESULT_ERROR:
                addErrorText(contentView, s);
                break;
            case RESULT_SUCCEED:
                addHeightText(contentView, s);
                break;
        }
    }

    @Override
    public void onDiagnoseResultCompleted() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissLoadingDialog();
        }
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.mapped_time_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics agent sees when this screen becomes
        // visible and hidden.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later callbacks from reaching this activity's views after it is
        // gone.
        ForwardServiceCallback.setDiagnoseListener(null);
    }
}
