/*
 * Adds a clear icon to a PassGuardEdit field: the icon sits in the right compound-drawable slot
 * and is visible only while the field is focused and non-empty. A touch released over it sets the
 * text to "". Visibility is recomputed by the text watcher and the focus listener, and the tap
 * area is derived from the right padding, so a hidden icon has no tap area.
 */
package com.xy.sxsdk.view.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.passguard.PassGuardEdit;

import com.xy.sxsdk.R;

public class DeletePassEditText extends PassGuardEdit {
    boolean focused;
    private Drawable clearDrawable;

    public DeletePassEditText(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    public DeletePassEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }
    private void init() {
            // The layout preview skips listener setup and resource loading.
            if (isInEditMode())
                return;
            // Slot 2 is the right drawable; an icon from XML takes precedence over the SDK
            // default.
            clearDrawable = getCompoundDrawables()[2];
            if (clearDrawable == null) {
                clearDrawable = ResourcesCompat.getDrawable(getResources(),
                        R.drawable.sdk_edit_delete, null);
            }
            this.addTextChangedListener(new ClearTextWatcher());
            this.setOnFocusChangeListener(new FocusListener());
            setClearDrawableVisible(false);
    }
    private class ClearTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // One character or more shows the icon.
            boolean  isVisible= DeletePassEditText.this.getText().toString().length() >= 1;
            setClearDrawableVisible(isVisible);
        }
    }
    private class FocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            DeletePassEditText.this.focused = hasFocus;
            if (hasFocus) {
                 boolean  isVisible= DeletePassEditText.this.getText().toString().length() >= 1;
                setClearDrawableVisible(isVisible);
            } else{
                // Without focus the icon is hidden regardless of text.
                setClearDrawableVisible(false);
            }
        }
    }
    private void setClearDrawableVisible(boolean isVisible) {
        Drawable right = isVisible ? clearDrawable : null;
        // Left, top and bottom drawables are kept and only the right one is swapped.
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int iconRight = getWidth() - getPaddingRight();
            // Total right padding covers the icon plus padding: width 300, padding 8 and a 32 px
            // icon give a hit range of 260 to 292. A hidden icon makes both ends equal, so nothing
            // matches.
            int iconLeft = getWidth() - getTotalPaddingRight();
            boolean onClearIcon = (event.getX() > iconLeft && event.getX() < iconRight);
            if (onClearIcon && isEnabled()) {
              // The empty text triggers ClearTextWatcher, which hides the icon.
              setText("");
            }
        }
        // The super call still handles focus and cursor for every touch.
        return super.onTouchEvent(event);
    }
}
