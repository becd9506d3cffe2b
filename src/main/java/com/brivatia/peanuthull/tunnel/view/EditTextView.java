/*
 * An EditText that shows a delete icon at its right end while it holds text and clears itself when
 * a touch is released over that end. Every text change calls setDrawable to add or remove the
 * icon. Focus changes also hide or re-show it, and autofill is turned off for the field. The hit
 * area is worked out from the view's size on each release, whether or not the icon is drawn at
 * that moment.
 */
package com.brivatia.peanuthull.tunnel.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.util.UIUtils;

public class EditTextView extends AppCompatEditText {
    private static final String TAG = "EditTextView";
    private Drawable imgAble;
    private Context mContext;
    /**
     * Reused on every touch, so no Rect is allocated per event.
     */
    private Rect mTemp = new Rect();

    public EditTextView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        imgAble = mContext.getResources().getDrawable(
                R.drawable.delete);
        // Starts with no drawables; the setDrawable call at the end of init then matches the icon
        // to any initial text.
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText("") from a touch, so the icon
                // tracks the current text.
                setDrawable();
            }
        });
        setDrawable();
    }

    private void setDrawable() {
        if (TextUtils.isEmpty(getText())) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, imgAble, null);
            // Adds 5dp between the text and the icon.
            setCompoundDrawablePadding(UIUtils.dp2px(5, mContext));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imgAble != null && event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            mTemp.set(0, 0, getWidth(), getHeight());
            // The hit strip spans the full height and, from the right edge, the icon's intrinsic
            // width plus 10dp. For example, with width 600px, a 36px icon and density 2, left =
            // 600 - 36 - 20 = 544, so a release at x 544 to 600 clears the text.
            mTemp.left = mTemp.right - imgAble.getIntrinsicWidth() - UIUtils.dp2px(10, getContext());
            if (mTemp.contains(x, y)) {
                setText("");
            }
        }
        // The event still goes to the parent, so cursor placement and focus work as usual.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        // Gaining focus shows the icon only for non-empty text, and losing focus hides it. Text
        // edits call setDrawable, which does not check focus.
        if (focused) {
            if (length() > 0) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, imgAble, null);
            }
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public int getAutofillType() {
        return AUTOFILL_TYPE_NONE;
    }
}
