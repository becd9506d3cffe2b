/*
 * Lets a scroll view drive a header as it moves: past 70dp of vertical scroll it shows an optional
 * title view and paints an optional header view. The header is one dark shade up to 360dp and a
 * darker one beyond. Back within 70dp, it hides the title and makes the header transparent. Both
 * views are optional and are set through the setters.
 */
package com.brivatia.peanuthull.tunnel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.brivatia.peanuthull.tunnel.util.UIUtils;

public class HeaderChangeWithScrollView extends ScrollView {
    private View mView;
    private View titleView;

    public void setChangeView(View view) {
        mView = view;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public HeaderChangeWithScrollView(Context context) {
        super(context);
    }

    public HeaderChangeWithScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderChangeWithScrollView(Context context, AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // scrollY is in pixels, so the thresholds are converted. At density 2, 70dp is 140px and
        // 360dp is 720px; scrollY 300 shows the title and gives the header the lighter of the two
        // shades.
        if (scrollY > UIUtils.dp2px(70, getContext())) {
            if (titleView != null)
                titleView.setVisibility(View.VISIBLE);
            if (mView != null)
                mView.setBackgroundColor(Color.parseColor(scrollY > UIUtils.dp2px(360, getContext()) ? "#FF0A0A0A" : "#FF1F1F1F"));
        } else {
            if (titleView != null)
                titleView.setVisibility(View.GONE);
            if (mView != null)
                mView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }
}
