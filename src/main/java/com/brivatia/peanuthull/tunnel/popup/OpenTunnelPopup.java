/*
 * Bottom-anchored popup that asks the user to open a tunnel. The constructor inflates the layout
 * and caches its views, chained setters fill in the title, message, pay amount and button text,
 * and show() displays the popup while dimming the host activity. Any dismissal, from the close
 * button or otherwise, restores the activity window through the dismiss listener, so the dim set
 * in show() is always undone. The open button only notifies the listener and leaves dismissing to
 * the caller.
 */
package com.brivatia.peanuthull.tunnel.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class OpenTunnelPopup extends PopupWindow {

    /**
     * Held so the popup can change the host window's alpha for the dim effect.
     */
    private Activity mActivity;
    /**
     * Null until setOnOpenTunnelListener is called; until then a tap on the open button only
     * records the click.
     */
    private OnOpenTunnelListener mListener;

    private TextView messageTextView, titleTextView;
    private TextView mount;
    private Button open_tunnel;
    private View payCount;

    public OpenTunnelPopup(Activity activity) {
        this.mActivity = activity;
        View mContentView = LayoutInflater.from(activity).inflate(R.layout.open_tunnel_dialog, null);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(activity.getResources().getDrawable(android.R.color.transparent));
        this.setTouchable(true);
        this.setFocusable(true);
        this.setContentView(mContentView);
        initView(mContentView);
        // Runs on every dismissal path, so the window opacity is restored whether the close button
        // or something else closes the popup.
        setOnDismissListener(this::hideShadow);
    }

    private void initView(View mContentView) {
        mContentView.findViewById(R.id.close_button).setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The popup stays open after this click; the listener decides whether to dismiss it.
        mContentView.findViewById(R.id.open_tunnel).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onOpen();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        open_tunnel = mContentView.findViewById(R.id.open_tunnel);
        payCount = mContentView.findViewById(R.id.pay_count);
        titleTextView = mContentView.findViewById(R.id.title);
        messageTextView = mContentView.findViewById(R.id.message);
        mount = mContentView.findViewById(R.id.count);
    }

    /**
     * Each setter checks for null because findViewById returns null when the layout lacks the id,
     * and each returns this so calls can be chained.
     */
    public OpenTunnelPopup setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        return this;
    }

    public OpenTunnelPopup setMessage(String message) {
        if (messageTextView != null) {
            messageTextView.setText(message);
        }
        return this;
    }

    public OpenTunnelPopup setPayCount(String payCount) {
        if (mount != null) {
            mount.setText(payCount);
        }
        return this;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden pay row takes up no space.
     */
    public OpenTunnelPopup setShowPayCountView(boolean isShow) {
        if (payCount != null) {
            payCount.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public OpenTunnelPopup setOpenTunnelText(String title) {
        if (open_tunnel != null) {
            open_tunnel.setText(title);
        }
        return this;
    }

    public OpenTunnelPopup setOnOpenTunnelListener(OnOpenTunnelListener listener) {
        this.mListener = listener;
        return this;
    }

    public void show(View parent) {
        this.setAnimationStyle(R.style.anim_popup_dir);
        showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
        // Dimming runs after showAtLocation; an alpha of 0.7 on the activity window darkens
        // everything behind the popup.
        setShadow();
    }

    private void setShadow() {
        if (mActivity != null) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = 0.7f;
            mActivity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Sets alpha back to 1, fully opaque, matching the 0.7 set in setShadow.
     */
    private void hideShadow() {
        if (mActivity != null) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = 1f;
            mActivity.getWindow().setAttributes(lp);
        }
    }

    public interface OnOpenTunnelListener {
        void onOpen();
    }
}
