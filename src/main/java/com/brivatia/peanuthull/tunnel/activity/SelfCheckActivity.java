/*
 * Runs the app's self diagnosis and shows its findings in the same layout as the mapped check,
 * each line colored by status. Unlike the mapped check, results are buffered: onDiagnoseResult
 * only appends a DisgnoseResult to mList. onDiagnoseResultCompleted dismisses the loading dialog,
 * clears the old lines if a refresh is pending, and renders the whole list at once. setSelfCheck
 * empties mList and runs selfDiagnose(true) on a new thread, using the ForwardServiceJni held by
 * TunnelApplication. The listener on ForwardServiceCallback is registered in initView and cleared
 * in onDestroy.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.bean.DisgnoseResult;
import com.brivatia.peanuthull.tunnel.dialog.LoadingDialog;
import com.brivatia.peanuthull.tunnel.enums.SelfDiagnoseStatus;
import com.brivatia.peanuthull.tunnel.jni.ForwardServiceCallback;
import com.brivatia.peanuthull.tunnel.listeners.SelfDiagnoseCallback;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelfCheckActivity extends BaseActivity implements SelfDiagnoseCallback, LoadingDialog.OnTimeoutListener {
    private TunnelApplication mApp;
    private LinearLayout contentView;
    private LoadingDialog mLoadingDialog;
    private StringBuilder stringBuilder;
    private boolean isRefresh;
    /**
     * Results of the current run, emptied when a run starts and drawn when it completes.
     */
    private List<DisgnoseResult> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the mapped check's layout; only the title set in initView differs.
        setContentView(R.layout.mapped_manager_ui);
        mApp = (TunnelApplication) getApplication();
        initView();
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setOnTimeoutListener(this);
        // 30 * 1000 = 30000 ms, ten seconds longer than the mapped check allows.
        mLoadingDialog.setTimeOut(30 * 1000);
        mLoadingDialog.setTips(getString(R.string.mappeding));
        // The diagnose starts before the listener is set; its results come through
        // ForwardServiceCallback's main-looper handler, after initView has set them all.
        setSelfCheck();
        ForwardServiceCallback.setDiagnoseListener(this);
        stringBuilder = new StringBuilder();
        findViewById(R.id.back).setOnClickListener(v -> finish());
        contentView = findViewById(R.id.contentView);
        ((TextView) findViewById(R.id.title)).setText(R.string.self_check);
        findViewById(R.id.right_text).setOnClickListener(v -> UIUtils.CopyClip(stringBuilder.toString(), getApplicationContext()));
        findViewById(R.id.refresh).setOnClickListener(v -> {
            // Clearing is left to onDiagnoseResultCompleted, so the old lines stay until the whole
            // new list is ready to draw.
            isRefresh = true;
            setSelfCheck();
        });
    }

    private void setSelfCheck() {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
        // Created on the first run and cleared on each later one, so a refresh never draws the
        // previous run's entries a second time.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();
        // Goes through the application's ForwardServiceJni instance rather than
        // ForwardServiceJni.getInstance(), which the mapped check uses.
        new Thread(() -> mApp.getForwardServiceJni().selfDiagnose(true)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Black line for RESULT_NORMAL; the red and green variants below differ only in color.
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
    public void onDiagnoseResult(SelfDiagnoseStatus status, String message) {
        // Each result is only recorded; no view changes until the run completes.
        DisgnoseResult disgnoseResult = new DisgnoseResult();
        disgnoseResult.setMessage(message);
        disgnoseResult.setStatus(status);
        if (mList != null) {
            mList.add(disgnoseResult);
        }
    }

    @Override
    public void onDiagnoseResultCompleted() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissLoadingDialog();
        }
        // On the first run isRefresh is false and the list is still empty, so nothing needs
        // removing.
        if (isRefresh) {
            isRefresh = false;
            contentView.removeAllViews();
            stringBuilder.delete(0, stringBuilder.length());
        }
        // Example: mList holds NORMAL "a" then ERROR "b"; the view gets a black "a" above a red
        // "b" and the copy buffer becomes "ab". Statuses outside the three cases are skipped, and
        // mList keeps its entries until the next setSelfCheck.
        if (mList != null && mList.size() > 0) {
            for (DisgnoseResult disgnoseResult : mList) {
                switch (disgnoseResult.getStatus()) {
                    case RESULT_NORMAL:
                        addNormalText(contentView, disgnoseResult.getMessage());
                        break;
                    case RESULT_ERROR:
                        addErrorText(contentView, disgnoseResult.getMessage());
                        break;
                    case RESULT_SUCCEED:
                        addHeightText(contentView, disgnoseResult.getMessage());
                        break;
                }
            }
        }
    }

    @Override
    public void onTimeOut() {
        // Only a toast is shown; the diagnose thread is not stopped from here.
        showToast(R.string.mapped_time_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Clears the listener so results that arrive after destruction do not reach this activity.
        ForwardServiceCallback.setDiagnoseListener(null);
    }
}
