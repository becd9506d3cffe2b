/*
 * Full-screen consent popup that shows the agreement text with two tappable policy links and agree
 * and cancel buttons. onInitView joins the tips string and the two policy names into one text. It
 * greys the leading tips and turns each name into a blue, non-underlined link that passes a fixed
 * URL to the listener. Every outcome goes through UserPolicyListener: agree notifies and then
 * dismisses, while cancel only notifies and leaves the popup showing.
 */
package com.brivatia.peanuthull.tunnel.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UserPolicyPermissionDialog extends Popup implements View.OnClickListener {
    /**
     * Read at the moment of each click, so it can be set after construction; with a null listener,
     * every action does nothing except agree's dismiss.
     */
    private UserPolicyListener userPolicyListener;

    public UserPolicyPermissionDialog(Context context) {
        super(context, R.layout.user_policy_permission_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onInitView(View view) {
        super.onInitView(view);
        // Non-null here because Popup's single-argument constructor stores the context before
        // onInitView is called.
        Context context = getContext();
        view.findViewById(R.id.agree).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        TextView userPolicyView = view.findViewById(R.id.user_policy);
        String tips = context.getString(R.string.agree_policy_tips);
        String oray_policy = context.getString(R.string.oray_policy);
        String oray_user_policy = context.getString(R.string.oray_user_policy);
        String content = tips + oray_policy + oray_user_policy;
        // indexOf finds the first match. For example, tips "Read ", policy "Privacy" and user
        // policy "Terms" give the content "Read PrivacyTerms", a policy span of 5..12 and a terms
        // span of 12..17.
        int yinsizhingce = content.indexOf(oray_policy);
        int policy_length = oray_policy.length();

        int userPolicy = content.indexOf(oray_user_policy);
        int userPolicyLength = oray_user_policy.length();

        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // The grey color covers index 0 up to the start of the first link, which is the tips text
        // only.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, yinsizhingce, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (userPolicyListener != null) {
                    userPolicyListener.openPolicyOrTermsUrl("http://shortlink.example/dYJtss");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link color and underline that ClickableSpan would otherwise
                // apply.
                ds.setColor(context.getResources().getColor(R.color.text_blue));
                ds.setUnderlineText(false);
            }
        }, yinsizhingce, yinsizhingce + policy_length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (userPolicyListener != null) {
                    userPolicyListener.openPolicyOrTermsUrl("http://shortlink.example/XJbIXb");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.text_blue));
                ds.setUnderlineText(false);
            }
        }, userPolicy, userPolicy + userPolicyLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Passing the builder itself keeps the spans; without the LinkMovementMethod set next,
        // taps on the links would not reach onClick.
        userPolicyView.setText(builder);
        //使TextView可点击)
        userPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnUserPolicyListener(UserPolicyListener listener) {
        this.userPolicyListener = listener;
    }

    @Override
    public void show(View parent) {
        this.setAnimationStyle(R.style.anim_popup_dir);
        this.showAtLocation(parent, Gravity.END | Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            if (userPolicyListener != null) {
                userPolicyListener.onCancelPolicy();
            }
        } else if (id == R.id.agree) {
            if (userPolicyListener != null) {
                userPolicyListener.onAgreePolicy();
            }
            // Only agree dismisses the popup; after cancel it stays on screen, so the listener
            // must act.
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface UserPolicyListener {
        void onAgreePolicy();

        void onCancelPolicy();

        void openPolicyOrTermsUrl(String policyUrl);
    }
}
