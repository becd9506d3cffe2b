package com.brivatia.peanuthull.tunnel.popup;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.brivatia.peanuthull.tunnel.listeners.KeyboardHeightObserver;

/**
 * Measures the soft keyboard with an invisible, full-height popup whose window resizes for the
 * keyboard: the keyboard height is the screen height minus the bottom of the popup's visible
 * frame (0 while the keyboard is hidden). Every layout of the popup is reported to the observer.
 */
public class KeyboardHeightProvider extends PopupWindow {

    private KeyboardHeightObserver observer;
    private final Activity activity;
    private final View popupView;
    private final View parentView;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        // The popup's own window must resize for the keyboard; without ADJUST_RESIZE its frame
        // bottom never moves, and the height always stays 0.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Lets the popup stay behind the keyboard so that the keyboard resizes the popup's window.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Zero width keeps the popup from covering the activity or taking its touches, while full
        // height lets its frame follow the keyboard.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        // The activity's content view, used only as the anchor and window token for
        // showAtLocation.
        parentView = activity.findViewById(android.R.id.content);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this::handleOnGlobalLayout);
    }

    /**
     * Shows the popup; the activity window must be attached.
     */
    public void start() {
        // Before the activity window is attached the token is null, and showing would throw
        // BadTokenException; calling start again later is harmless because of isShowing.
        if (!isShowing() && parentView.getWindowToken() != null) {
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        // Cleared first, so layouts caused by dismiss report nothing.
        observer = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private void handleOnGlobalLayout() {
        if (observer == null) {
            return;
        }
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        // For example, a screen height of 2340 and a frame bottom of 1500 give 840. The clamp
        // turns a frame reaching past the screen into 0.
        int keyboardHeight = Math.max(0, screenSize.y - rect.bottom);
        // Sent on every layout, even when the height has not changed.
        observer.onKeyboardHeightChanged(keyboardHeight, activity.getResources().getConfiguration().orientation);
    }
}
