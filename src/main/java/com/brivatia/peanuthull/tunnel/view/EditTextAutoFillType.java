/*
 * An AppCompatEditText whose only change is to report that it has no autofill type; its
 * constructors pass straight to the parent.
 */
package com.brivatia.peanuthull.tunnel.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextAutoFillType extends AppCompatEditText {

    public EditTextAutoFillType(Context context) {
        super(context);
    }

    public EditTextAutoFillType(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextAutoFillType(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getAutofillType() {
        // AUTOFILL_TYPE_NONE tells the autofill framework that this view holds no value it can
        // fill.
        return AUTOFILL_TYPE_NONE;
    }
}
