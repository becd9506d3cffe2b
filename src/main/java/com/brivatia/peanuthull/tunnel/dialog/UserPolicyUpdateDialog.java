/*
 * Shows a prompt that cannot be dismissed by back or an outside tap, telling the user that the
 * user agreement, the privacy policy, or both have changed, with each one's update date. It also
 * routes the agree, reject and policy-link taps to listeners set by the caller. The constructor
 * inflates the layout and wires the clicks, onCreate attaches the view and sizes the window, and
 * show(UserPolicy) fills the texts for the matching case and then shows the dialog. Listeners are
 * set through chainable setters before showing. Agree and reject cancel the dialog after
 * notifying, while the two policy links fall back to opening a fixed page when no listener is set.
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
import com.brivatia.peanuthull.tunnel.bean.UserPolicy;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 用户隐私政策更新弹窗
 */
public class UserPolicyUpdateDialog extends Dialog implements View.OnClickListener {
    /**
     * Root view inflated once in the constructor; onCreate sets it as the content, so the views
     * found in initView are the ones that get shown.
     */
    private View mView;
    private TextView policyTitle, privacy_update, agreement_update, user_policy, private_policy;
    private Button agree, reject;
    /**
     * Used for inflating, for string lookups and as the context for the fallback redirects.
     */
    private Context mContext;

    /**
     * Stored by the setters and called from onClick with this dialog and BUTTON_POSITIVE or
     * BUTTON_NEGATIVE; either may stay null, and the dialog still cancels.
     */
    private DialogInterface.OnClickListener mPositiveListener, mNegativeListener;
    /**
     * When null, a tap on the agreement link opens a fixed page instead.
     */
    private OnPolicyClickListener mOnPolicyClickListener;
    private OnPrivateClickListener mOnPrivateClickListener;


    /**
     * Views are inflated and wired here rather than in onCreate, so the button texts from the
     * setters and the texts from show(UserPolicy) land on views that already exist before the
     * dialog is created.
     */
    public UserPolicyUpdateDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflated with a null parent; the window's layout parameters are applied later in
        // onCreate.
        mView = LayoutInflater.from(mContext).inflate(R.layout.user_update_policy_dialog, null);
        policyTitle = mView.findViewById(R.id.policy_title);
        privacy_update = mView.findViewById(R.id.privacy_update);
        agreement_update = mView.findViewById(R.id.agreement_update);
        user_policy = mView.findViewById(R.id.oray_user_policy);
        private_policy = mView.findViewById(R.id.oray_policy);
        agree = mView.findViewById(R.id.agree);
        reject = mView.findViewById(R.id.reject);

        // All four views share this dialog as their listener; onClick tells them apart by view id.
        private_policy.setOnClickListener(this);//花生壳隐私政策点击事件
        user_policy.setOnClickListener(this);//花生壳用户协议政策点击事件
        agree.setOnClickListener(this);//同意
        reject.setOnClickListener(this);//拒绝
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // The user has to choose agree or reject, because back presses and outside taps do not
        // cancel.
        setCancelable(false);
        Window window = getWindow();
        // Without a window the size change is skipped and the theme's size is kept.
        if (window == null) {
            return;
        }
        //设置全屏
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Stretch to the screen width while the height follows the content.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * 截取更新的用户隐私政策，用户协议时间
     */
    private void updateUserPolicyInfo(UserPolicy userPolicy) {
        // A null policy, or one with neither flag set, leaves the dialog hidden because no branch
        // calls show().
        if (userPolicy != null) {
            // Both changed: both date lines stay visible under the combined title.
            if (userPolicy.isUpdatePrivate() && userPolicy.isUpdateAgreement()) {//如果两者都更新了
                policyTitle.setText(mContext.getString(R.string.user_policy_title));//用户隐私政策更新提示
                // Each date line is the document name followed by the update-time string, with the
                // formatted date inserted into it.
                agreement_update.setText(mContext.getString(R.string.oray_user_policy) + mContext.getString(R.string.oray_private_update_time, formatData(userPolicy.getAgreeUpdateTime())));
                privacy_update.setText(mContext.getString(R.string.oray_policy) + mContext.getString(R.string.oray_private_update_time, formatData(userPolicy.getPrivateUpdateTime())));
                show();
            } else if (userPolicy.isUpdateAgreement()) {//花生壳用户协议政策更新
                policyTitle.setText(mContext.getString(R.string.oray_register_policy));//标题变化
                agreement_update.setText(mContext.getString(R.string.oray_user_policy) + mContext.getString(R.string.oray_private_update_time, formatData(userPolicy.getAgreeUpdateTime())));
                // Only the agreement changed, so the privacy link and its date line are hidden;
                // nothing restores their visibility if the same dialog is filled again.
                private_policy.setVisibility(View.GONE);//隐藏隐私政策
                privacy_update.setVisibility(View.GONE);//隐藏隐私政策更新时间
                show();
            } else if (userPolicy.isUpdatePrivate()) {//花生壳隐私政策更新
                policyTitle.setText(mContext.getString(R.string.oray_private_policy));//标题变化
                privacy_update.setText(mContext.getString(R.string.oray_policy) + mContext.getString(R.string.oray_private_update_time, formatData(userPolicy.getPrivateUpdateTime())));
                // Only the privacy policy changed, so the agreement date line and its link are
                // hidden.
                agreement_update.setVisibility(View.GONE);
                user_policy.setVisibility(View.GONE);
                show();
            }
        }
    }

    /**
     * 时间戳转换 大于0，直接处理，否则取系统时间处理
     *
     * @param trytime 时间戳（秒）
     */
    private String formatData(long trytime) {
        // Seconds go in and milliseconds go out to getFormatData; e.g. 86400 becomes 86400000, one
        // day after the epoch, while 0 or -5 is replaced by the current time in seconds before
        // scaling.
        return getFormatData(((trytime > 0 ? trytime : System.currentTimeMillis() / 1000)) * 1000);
    }


    /**
     * Y/M/d
     *
     * @param trytime 时间戳（毫秒）
     * @return yyyy/MM/dd
     */
    private static String getFormatData(long trytime) {
        // A new formatter is made per call rather than sharing one SimpleDateFormat, which is not
        // thread-safe; the date uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return sdf.format(trytime);
    }


    /**
     * 显示弹窗
     */
    public void show(UserPolicy userPolicy) {
        // Filling and show() both happen in updateUserPolicyInfo, so this returns without showing
        // anything when the policy is null or reports no update.
        updateUserPolicyInfo(userPolicy);
    }

    /**
     * 确定
     */
    public UserPolicyUpdateDialog setPositiveButton(CharSequence text, OnClickListener listener) {
        // agree is already found by the constructor, so the text applies at once; the listener
        // replaces any earlier one.
        if (agree != null) {
            agree.setText(text);
        }
        mPositiveListener = listener;
        return this;
    }

    /**
     * Keeps the button text from the layout.
     */
    public UserPolicyUpdateDialog setPositiveButton(OnClickListener listener) {
        mPositiveListener = listener;
        return this;
    }

    public UserPolicyUpdateDialog setNegativeButton(OnClickListener listener) {
        mNegativeListener = listener;
        return this;
    }

    public UserPolicyUpdateDialog setNegativeButton(CharSequence text, OnClickListener listener) {
        if (reject != null) {
            reject.setText(text);
        }

        mNegativeListener = listener;
        return this;
    }

    public UserPolicyUpdateDialog setPolicyClickListener(OnPolicyClickListener listener) {
        mOnPolicyClickListener = listener;
        return this;
    }

    public UserPolicyUpdateDialog setPrivateClickListener(OnPrivateClickListener listener) {
        mOnPrivateClickListener = listener;
        return this;
    }

    public interface OnPolicyClickListener {
        void onOrayPolicyClick();
    }

    public interface OnPrivateClickListener {
        void onPrivatePolicyClick();
    }


    @Override
    public void onClick(View v) {
        // Dispatch by view id; any other id only reaches the tracking call after the switch.
        switch (v.getId()) {
            case R.id.agree:
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                // Cancel runs after the listener, so the dialog is still showing while the
                // listener runs.
                cancel();
                break;

            case R.id.reject:
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                cancel();
                break;
            case R.id.oray_user_policy:
                if (mOnPolicyClickListener != null) {
                    mOnPolicyClickListener.onOrayPolicyClick();
                } else {
                    // With no listener set, the link falls back to opening the fixed agreement
                    // page through UIUtils.redirect.
                    UIUtils.redirect("http://policy.example/user", mContext);
                }
                break;

            case R.id.oray_policy:
                if (mOnPrivateClickListener != null) {
                    mOnPrivateClickListener.onPrivatePolicyClick();
                } else {
                    // Same fallback for the privacy link, opening the fixed privacy page.
                    UIUtils.redirect("http://policy.example/privacy", mContext);
                }
                break;
        }
        // Passes every click that reaches onClick to the analytics auto-tracking helper, after the
        // switch has handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
