/*
 * Masks password text in EditText fields. It also shows an eye ImageButton only while the field
 * holds text, by hooking a text-change listener onto the field.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.brivatia.peanuthull.tunnel.wrapper.TextChangeWrapper;

public class TextWatcherPasswordUtils {

    /**
     * If either argument is null, it returns without changes. The button's visibility only updates
     * on the first text change, so until then it keeps its laid-out state. Each call adds another
     * listener.
     */
    public static void setPasswordTextWatcher(final ImageButton openEye, final EditText mEditText) {
        if (null == mEditText || null == openEye) {
            return;
        }

        // 设置mEditText输入密码状态为隐藏
        mEditText.setTypeface(Typeface.DEFAULT);
        mEditText.setTransformationMethod(new PasswordTransformationMethod());

        mEditText.addTextChangedListener(new TextChangeWrapper() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s,start, before, count);
                handleTextChangeAdapter(openEye, s);
            }
        });
    }

    /**
     * 输入框内容改变（onTextChanged）后，根据内容是否为空显示或隐藏openEye
     */
    public static void handleTextChangeAdapter(ImageButton openEye, CharSequence s) {
        // isEmpty covers both null and zero length. INVISIBLE hides the button but keeps its
        // layout space.
        if (TextUtils.isEmpty(s) || s.length() <= 0) {
            openEye.setVisibility(View.INVISIBLE);
        } else {
            openEye.setVisibility(View.VISIBLE);
        }

    }
    /**
     * 设置mEditText输入框视密文状态
     */
    public static void setEditTextStatus(EditText mEditText) {
        if (null == mEditText) {
            return;
        }
        // 设置mEditText输入密码状态为隐藏
        mEditText.setTypeface(Typeface.DEFAULT);
        mEditText.setTransformationMethod(new PasswordTransformationMethod());
    }

}
