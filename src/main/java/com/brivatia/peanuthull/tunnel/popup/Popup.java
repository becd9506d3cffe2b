/*
 * Base popup that inflates a layout as its content, sizes it, and hands the root view to the
 * onInitView hook so subclasses can bind views during construction. Subclasses override show() to
 * choose their own anchor and animation.
 */
package com.brivatia.peanuthull.tunnel.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class Popup extends PopupWindow {

    private View mViewContent;
    private Context mContext;

    public Popup(Context context) {
        super(context);
        // Clears the background; a subclass that wants one must set it after the super constructor
        // returns.
        setBackgroundDrawable(null);
        mContext = context;
    }

    public Popup(final Context context, int layoutId) {
        this(context);
        mViewContent = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(mViewContent);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Called from the constructor, so fields the subclass initializes in its own declarations
        // or constructor are not yet set when onInitView runs.
        onInitView(mViewContent);
    }

    protected void onInitView(View view) {
    }

    public Popup(Context context, int layoutId, int width, int height) {
        this(context);
        mViewContent = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(mViewContent);
        setWidth(width);
        setHeight(height);
        onInitView(mViewContent);
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    public Context getContext() {
        return mContext;
    }

    public View getRootView() {
        // Returns null when the single-argument constructor was used, because no layout is
        // inflated in that case.
        return mViewContent != null ? mViewContent : null;
    }
}
