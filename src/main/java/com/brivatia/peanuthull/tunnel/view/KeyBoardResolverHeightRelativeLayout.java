/*
 * The RelativeLayout version of the keyboard-height layout. A KeyboardHeightHandler is created in
 * each constructor and receives the activity, an optional extra view and this layout through
 * setOnKeyProviderHeightChange. Detaching from the window makes the handler remove its
 * registration. A move listener can also be set and is forwarded unchanged.
 */
package com.brivatia.peanuthull.tunnel.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivatia.peanuthull.tunnel.listeners.OnViewMoveListener;
import com.brivatia.peanuthull.tunnel.util.KeyboardHeightHandler;

public class KeyBoardResolverHeightRelativeLayout extends RelativeLayout {
    private KeyboardHeightHandler keyboardHeightHandler;

    public KeyBoardResolverHeightRelativeLayout(Context context) {
        super(context);
        init();
    }

    public KeyBoardResolverHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyBoardResolverHeightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        keyboardHeightHandler = new KeyboardHeightHandler();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach is the one point where the handler's registration is undone, so its setup does
        // not outlive the view.
        if (keyboardHeightHandler != null) keyboardHeightHandler.removeOnKeyProviderHeight();
    }


    public void setOnKeyProviderHeightChange(Activity activity) {
        // Same as the two-argument form, with no extra view.
        setOnKeyProviderHeightChange(activity, null);
    }

    public void setOnKeyProviderHeightChange(Activity activity, View alsoMoveRelativeLayout) {
        keyboardHeightHandler.setOnKeyProviderHeightChange(activity, alsoMoveRelativeLayout, this);
    }

    public void setOnViewMoveListener(OnViewMoveListener onViewMoveListener) {
        keyboardHeightHandler.setOnViewMoveListener(onViewMoveListener);
    }
}
