/*
 * A LinearLayout that hands keyboard-height handling to a KeyboardHeightHandler it creates in
 * every constructor. setOnKeyProviderHeightChange passes the activity, an optional extra view and
 * this layout to the handler. Detaching from the window asks the handler to remove its
 * registration. The handler exists before any public call, so the setters can use it without a
 * null check.
 */
package com.brivatia.peanuthull.tunnel.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brivatia.peanuthull.tunnel.listeners.OnViewMoveListener;
import com.brivatia.peanuthull.tunnel.util.KeyboardHeightHandler;

public class KeyBoardResolverHeightLinearLayout extends LinearLayout {
    private KeyboardHeightHandler keyboardHeightHandler;

    public KeyBoardResolverHeightLinearLayout(Context context) {
        super(context);
        init();
    }

    public KeyBoardResolverHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyBoardResolverHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        keyboardHeightHandler = new KeyboardHeightHandler();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the setup so the handler does not keep acting on this layout after it leaves the
        // window.
        if (keyboardHeightHandler != null) keyboardHeightHandler.removeOnKeyProviderHeight();
    }

    public void setOnKeyProviderHeightChange(Activity activity) {
        // The one-argument form passes null for the extra view.
        setOnKeyProviderHeightChange(activity, null);
    }

    public void setOnKeyProviderHeightChange(Activity activity, View alsoMoveRelativeLayout) {
        keyboardHeightHandler.setOnKeyProviderHeightChange(activity, alsoMoveRelativeLayout, this);
    }

    public void setOnViewMoveListener(OnViewMoveListener onViewMoveListener) {
        keyboardHeightHandler.setOnViewMoveListener(onViewMoveListener);
    }
}
