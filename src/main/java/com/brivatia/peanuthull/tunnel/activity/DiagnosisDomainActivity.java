/*
 * Runs a network diagnosis and shows the server's answer as coloured lines of text. The diagnosis
 * is either for a domain and port passed in the intent, or for the logged-in user's id.
 * mappedManager shows a loading dialog, cancels any earlier request and subscribes. On success it
 * clears the view and the copy buffer, and transformResult breaks the bracketed, comma-separated
 * reply into lines grouped by blank spacers. The same lines are collected in stringBuilder, which
 * the copy button puts on the clipboard. On failure, an RxThrowable's message is read as JSON for
 * its "error" field. Sensors analytics names are chosen by mode.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.dialog.LoadingDialog;
import com.brivatia.peanuthull.tunnel.throwable.RxThrowable;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.JSONUtils;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.brivatia.peanuthull.tunnel.util.NetWorkUtil;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.brivatia.peanuthull.tunnel.util.StatisticUtil;
import com.brivatia.peanuthull.tunnel.util.Subscribe;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisDomainActivity extends BaseActivity implements LoadingDialog.OnTimeoutListener{
    /**
     * Intent extra keys: the DOMAIN_DIAGNOSIS boolean picks the mode, and DOMAIN and PORT are read
     * only when it is true.
     */
    public static final String DOMAIN_DIAGNOSIS = "domain_diagnosis";
    public static final String DOMAIN = "domain";
    public static final String PORT = "port";
    /**
     * Substrings searched for in each output line to choose its colour in addNormalText.
     */
    private static final String SUCCESS = "成功";
    private static final String FAIL = "失败";
    private static final String MAPPING_EQUALS = "一致";
    private static final String MAPPING_FAIL = "不一致";
    private static final String REAL_NAME_FAIL = "未实名";
    private static final String FORBID = "封停";
    private static final String IS_ONLINE = "是否在线";
    private static final String IS_OPEN = "是否开启";
    private static final String TIME_OUT = "超时";
    private static final String OFFLINE = "离线";
    private StringBuilder stringBuilder;
    private LinearLayout contentView;
    private boolean isDomainDiagnosis;
    private LoadingDialog mLoadingDialog;
    private Disposable disposable;
    private String domain;
    private int port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapped_manager_ui);
        setStatusBar(findViewById(R.id.content_view));
        isDomainDiagnosis = getIntent().getBooleanExtra(DOMAIN_DIAGNOSIS, false);
        if (isDomainDiagnosis) {
            domain = getIntent().getStringExtra(DOMAIN);
            // The port defaults to 80 when the extra is absent.
            port = getIntent().getIntExtra(PORT, 80);
        }
        StatisticUtil.sendSensorViewScreen(getScreenName(), getScreenUIName());
        initView();
    }


    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setOnTimeoutListener(this);
        // After 20 * 1000 = 20000 ms the dialog calls onTimeOut below.
        mLoadingDialog.setTimeOut(20 * 1000);
        mLoadingDialog.setTips(getString(R.string.mappeding));
        mappedManager();
        // Assigned after the first request is started; the result callbacks check it for null
        // before clearing it.
        stringBuilder = new StringBuilder();
        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        contentView = findViewById(R.id.contentView);
        ((TextView) findViewById(R.id.title)).setText(isDomainDiagnosis ? R.string.mapped_check : R.string.self_check);
        findViewById(R.id.right_text).setOnClickListener(view -> {
            // Copies the lines of the latest result joined with no separator, because
            // transformResult appends them back to back.
            UIUtils.CopyClip(stringBuilder.toString(), getApplicationContext());
            StatisticUtil.sendSensorEvent(getScreenName(),getCopyName());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        findViewById(R.id.refresh).setOnClickListener(view->{
            // Refresh only starts a new request when a network is active; otherwise it shows a
            // toast.
            if (NetWorkUtil.hasActiveNet(getApplicationContext())) {
                mappedManager();
                StatisticUtil.sendSensorEvent(getScreenName(),getRefreshName());
            }else {
                showToast(R.string.neterror);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void mappedManager() {
        mLoadingDialog.show();
        // Cancelling the previous subscription stops an older reply from overwriting a newer one.
        Subscribe.cancelDisposable(disposable);
        // In domain mode the domain and port are sent; otherwise the current user's id is.
        Flowable<String> flowable = isDomainDiagnosis ? HttpRequestUtils.domainDiagnosis(domain, port) : HttpRequestUtils.domainDiagnosis(PeanuthullLaunchUtils.getUserInfo().getUserId());
        disposable = flowable.compose(Subscribe.switchSchedulers())
                .map(UIUtils::convertUnicode)
                .subscribe(result -> {
                    dismissLoadingDialog();
                    contentView.removeAllViews();
                    // Both callbacks clear the buffer first, so copy holds only the newest
                    // outcome.
                    if (stringBuilder != null && stringBuilder.length() > 0)
                        stringBuilder.delete(0, stringBuilder.length());
                    transformResult(result);
                }, throwable -> {
                    dismissLoadingDialog();
                    contentView.removeAllViews();
                    if (stringBuilder != null && stringBuilder.length() > 0)
                        stringBuilder.delete(0, stringBuilder.length());
                    // An RxThrowable carries the server's error text for handleError; any other
                    // failure shows only the generic failure message.
                    if (throwable instanceof RxThrowable) {
                        RxThrowable rxThrowable = (RxThrowable) throwable;
                        String errerMsg = rxThrowable.getErrorMsg();
                        handleError(errerMsg);
                    }else {
                        addNormalText(contentView,getString(R.string.diagnose_fail));
                    }
                });
    }

    private void handleError(String errorMsg){
        if (TextUtils.isEmpty(errorMsg)) {
            addNormalText(contentView,getString(R.string.diagnose_fail));
            return;
        }
        // The JSON "error" value "client/offline" gets its own message; any other value is
        // appended to the generic failure text.
        String error = JSONUtils.parseJsonString(errorMsg, "error");
        if ("client/offline".equals(error)) {
            addNormalText(contentView,getString(R.string.client_offline));
        } else {
            addNormalText(contentView,getString(R.string.diagnose_fail)+error);
        }
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null)
            mLoadingDialog.dismissLoadingDialog();
    }

    private void transformResult(String result) {
        if (TextUtils.isEmpty(result))
            return;
        // Example: [["a","b"],["c","d"]] split on commas gives [["a", "b"], ["c" and "d"]].
        // Stripping the brackets and quotes leaves a, b, c, d.
        String[] arrays = result.split(",");
        List<String> msgs = new ArrayList<>();
        for (String msg : arrays) {
            if (!TextUtils.isEmpty(msg)) {
                 if(msg.startsWith("[["))
                    msg = msg.substring(2);
                if(msg.startsWith("["))
                    msg = msg.substring(1);
                if(msg.endsWith("]]"))
                    msg = msg.substring(0,msg.length() - 2);
                if(msg.endsWith("]"))
                    msg = msg.substring(0,msg.length() - 1);
                msgs.add(msg.replaceAll("\"",""));
            }
        }
        int index;
        // The count of "]" pieces gives the number of groups. Split drops trailing empty strings,
        // so the example above gives 2 pieces: [["a","b" and ,["c","d".
        String[] indexMsg = result.split("]");
        if (indexMsg.length >0 && msgs.size() > 0){
            // Lines per group: in the example, 4 / 2 = 2, so an empty spacer line follows every
            // second line.
            index  =  msgs.size() / indexMsg.length;
            for (int i = 0;i<msgs.size();i++){
                addNormalText(contentView,msgs.get(i));
                if((i+1)%index ==0){
                    addNormalText(contentView,"");
                }
                stringBuilder.append(msgs.get(i));
            }
        }
    }

    private void addNormalText(LinearLayout contentView, String text) {
        TextView textView = new TextView(this);
        textView.setTextSize(14);
        if (!TextUtils.isEmpty(text)){
            // MAPPING_FAIL contains MAPPING_EQUALS as a substring, so it must be tested first or a
            // mismatch line would turn green.
            if (text.contains(MAPPING_FAIL)){
                textView.setTextColor(Color.parseColor("#FF0646"));
            }else if(text.contains(SUCCESS) || text.contains(MAPPING_EQUALS)){
                textView.setTextColor(Color.parseColor("#169635"));
            }else if(text.contains(FAIL) || text.contains(REAL_NAME_FAIL) || text.contains(FORBID) || text.contains(IS_ONLINE) || text.contains(IS_OPEN) || text.contains(TIME_OUT) || text.contains(OFFLINE)){
                textView.setTextColor(Color.parseColor("#FF0646"));
            }else {
                textView.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }else {
            // Empty text, such as the group spacers, is drawn in white.
            textView.setTextColor(Color.parseColor("#FFFFFF"));
        }
        LogUtil.i("phtunnel","text>>>"+text);
        UIUtils.htmlFormat(textView, text);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.addView(textView);
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.mapped_time_out);
    }

    /**
     * Analytics screen and event names, each chosen by mode.
     */
    private String getScreenName() {
        return isDomainDiagnosis ? "域名诊断" : "自诊断";
    }

    private String getScreenUIName(){
        return isDomainDiagnosis ? "域名诊断_界面" : "自诊断_界面";
    }

    private String getCopyName(){
        return isDomainDiagnosis ? "域名诊断_复制" : "自诊断_复制";
    }

    private String getRefreshName(){
        return isDomainDiagnosis ? "域名诊断_刷新" : "自诊断_刷新";
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog and cancels the request so no callback touches the views after the
        // activity is destroyed.
        super.onDestroy();
        dismissLoadingDialog();
        Subscribe.cancelDisposable(disposable);
    }
}
