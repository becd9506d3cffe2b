/*
 * Shows a non-cancelable consent dialog with a title, two policy links and agree/reject buttons.
 * The constructor builds the views, so setters can set the title, hide either link and relabel the
 * buttons before show(). Agree and reject call their listeners with the positive or negative
 * constant and then cancel the dialog. Each policy link calls the caller's listener or, when none
 * is set, opens a fixed web address through UIUtils.redirect, and leaves the dialog open.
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
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UserPolicyDialog extends Dialog implements View.OnClickListener {

    /**
     * agree is the positive button, and no_agree, with id R.id.reject, is the negative one.
     */
    private Button agree, no_agree;
    private View mView;
    private Context mContext;
    private TextView policyTitle;
    private TextView oray_policy;
    private TextView oray_user_policy;
    /**
     * All four listeners are optional. Null button listeners just skip the callback, and null link
     * listeners fall back to the built-in redirect.
     */
    private DialogInterface.OnClickListener mOkListener;
    private DialogInterface.OnClickListener mCancelListener;
    private OnPolicyClickListener mOnPolicyClickListener;
    private OnPrivateClickListener mOnPrivateClickListener;

    public UserPolicyDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        this.mContext = context;
        initView();
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.user_policy_dialog, null);
        policyTitle = mView.findViewById(R.id.policy_title);
        oray_policy = mView.findViewById(R.id.oray_policy);
        oray_user_policy = mView.findViewById(R.id.oray_user_policy);
        agree = mView.findViewById(R.id.agree);
        no_agree = mView.findViewById(R.id.reject);

        oray_policy.setOnClickListener(this);
        oray_user_policy.setOnClickListener(this);
        agree.setOnClickListener(this);
        no_agree.setOnClickListener(this);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // The back key is disabled, so the dialog closes only through agree, reject or the caller.
        setCancelable(false);
    }

    public UserPolicyDialog setPolicyTitle(String title){
        if(policyTitle!=null){
            policyTitle.setText(title);
        }
        return this;
    }

    /**
     * Hides the link whose taps go to OnPolicyClickListener.
     */
    public UserPolicyDialog hideUserPolicy(){
        if(oray_user_policy!=null){
            oray_user_policy.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Hides the link whose taps go to OnPrivateClickListener.
     */
    public UserPolicyDialog hideOrayPolicy(){
        if(oray_policy!=null){
            oray_policy.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * The text overload also relabels the agree button, while the listener-only overload keeps the
     * layout's label.
     */
    public UserPolicyDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener){
        agree.setText(text);
        mOkListener = listener;
        return this;
    }

    public UserPolicyDialog setPositiveButton(DialogInterface.OnClickListener listener){
        mOkListener = listener;
        return this;
    }

    /**
     * The listener-only overload keeps the layout's label. The overload below also relabels the
     * reject button.
     */
    public UserPolicyDialog setNegativeButton(DialogInterface.OnClickListener listener){
        mCancelListener = listener;
        return this;
    }

    public UserPolicyDialog setNegativeButton(String text,DialogInterface.OnClickListener listener){
        no_agree.setText(text);
        mCancelListener = listener;
        return this;
    }


    /**
     * Once set, this listener replaces the built-in redirect for its link.
     */
    public UserPolicyDialog setPolicyClickListener(OnPolicyClickListener listener){
        mOnPolicyClickListener = listener;
        return this;
    }

    public UserPolicyDialog setPrivateClickListener(OnPrivateClickListener listener){
        mOnPrivateClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Agree and reject always cancel after their listener returns. Link taps do not close the
        // dialog, so the user comes back to the same choice.
        switch (view.getId()) {
            case R.id.agree:
                if (mOkListener != null) {
                    mOkListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                cancel();
                break;
            case R.id.reject:
                if (mCancelListener != null) {
                    mCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                cancel();
                break;
            case R.id.oray_policy:
                // Taps on R.id.oray_policy go to OnPrivateClickListener, not
                // OnPolicyClickListener.
                if(mOnPrivateClickListener!=null){
                    mOnPrivateClickListener.onPrivatePolicyClick();
                }else {
                    // Fallback when no listener is set: opens a fixed privacy address with the
                    // context stored at construction.
                    UIUtils.redirect("http://links.example/privacy", mContext);
                }
                break;
            case R.id.oray_user_policy:
                if(mOnPolicyClickListener!=null){
                    mOnPolicyClickListener.onOrayPolicyClick();
                }else {
                    UIUtils.redirect("http://links.example/terms", mContext);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Lets the caller handle a link tap itself instead of the default redirect.
     */
    public interface OnPolicyClickListener{
        void onOrayPolicyClick();
    }

    public interface  OnPrivateClickListener{
        void onPrivatePolicyClick();
    }
}
