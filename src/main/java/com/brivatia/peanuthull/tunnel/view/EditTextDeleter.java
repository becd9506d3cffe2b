/*
 * Shows a 13dp clear icon that, once linked to an EditText, appears while that field has text and
 * clears the field when tapped. Linking happens either through an explicit linkEditText call or,
 * if none came first, on attach by looking up et_id in the host Activity. The view must be linked
 * before its first tap, because the click handler writes to the linked field. Linking sets the
 * field's focus listener, replacing any it had, and adds a text watcher; both drive this view's
 * visibility.
 */
package com.brivatia.peanuthull.tunnel.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class EditTextDeleter extends FrameLayout {
    /**
     * Icon size in dp; init converts it to pixels for the icon's layout params.
     */
    private static final int IV_WITH = 13;
    private static final int IV_HEIGHT = 13;
    private Context context;
    /**
     * Layout id of the EditText to link on attach; 0 when the attribute is absent.
     */
    private int et_id;
    private EditText editText;

    public EditTextDeleter(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EditTextDeleter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextDeleter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The attribute constructors read the linked id. The one-argument one leaves et_id at 0, so
        // it needs an explicit linkEditText call.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextDeleter, defStyleAttr, 0);
        et_id = a.getResourceId(R.styleable.EditTextDeleter_et_id, 0);
        a.recycle();
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Links once, when not linked explicitly: assumes the context is an Activity and that et_id
        // resolves in its layout. Otherwise the cast throws or linkEditText gets null and throws.
        if (editText == null) {
            linkEditText(((Activity) context).findViewById(et_id));
        }
    }

    public void linkEditText(EditText editText) {
        this.editText = editText;
        // With focus, the icon shows only if the field has text. Losing focus always hides it.
        // INVISIBLE keeps the icon's layout space, so neighbouring views do not shift.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (UIUtils.isEmptyEdit(editText)) setVisibility(INVISIBLE);
                else setVisibility(VISIBLE);
            } else setVisibility(INVISIBLE);
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit and checks only emptiness, not focus, so text set on an
                // unfocused field also shows the icon.
                if (TextUtils.isEmpty(s)) setVisibility(INVISIBLE);
                else setVisibility(VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void init() {
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.delete_selector));
        addView(imageView, new LayoutParams(UIUtils.dp2px(IV_WITH, context), UIUtils.dp2px(IV_HEIGHT, context), Gravity.CENTER));
        // The listener covers the whole frame, not just the icon. setText("") fires the text
        // watcher, which hides this view again.
        setOnClickListener(view -> {
            editText.setText("");
            // Reports the click to the analytics helper after the field is cleared.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }
}
