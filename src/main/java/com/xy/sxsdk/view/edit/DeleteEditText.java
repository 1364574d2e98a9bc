/*
 * Text field that shows a clear icon in the right compound-drawable slot only while it has focus
 * and holds text, and empties itself when a touch is released over that icon. The text watcher and
 * the focus listener both recompute visibility through setClearDrawableVisible. onTouchEvent finds
 * the icon's area from the right padding, so hiding the icon also removes its tap area.
 */
package com.xy.sxsdk.view.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.xy.sxsdk.R;

@SuppressLint("AppCompatCustomView")
public class DeleteEditText extends EditText {
    /**
     * Mirrors the last focus state passed to FocusListener.
     */
    boolean focused;
    private Drawable clearDrawable;

    public DeleteEditText(Context context) {
        super(context);
        init();
    }
    public DeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeleteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init() {
            // The layout preview skips loading the drawable and registering listeners.
            if (isInEditMode())
                return;
            // Index 2 is the right drawable, so an icon set in XML is used ahead of the SDK
            // default.
            clearDrawable = getCompoundDrawables()[2];
            if (clearDrawable == null) {
                clearDrawable = ResourcesCompat.getDrawable(getResources(),
                        R.drawable.sdk_edit_delete, null);
            }
            this.addTextChangedListener(new ClearTextWatcher());
            this.setOnFocusChangeListener(new FocusListener());
            // The icon starts hidden until a focus or text change shows it.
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
            // Any non-empty text shows the icon; clearing to "" hides it again.
            boolean  isVisible= DeleteEditText.this.getText().toString().length() >= 1;
            setClearDrawableVisible(isVisible);
        }
    }
    private class FocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            DeleteEditText.this.focused = hasFocus;
            if (hasFocus) {
                 boolean  isVisible= DeleteEditText.this.getText().toString().length() >= 1;
                setClearDrawableVisible(isVisible);
            } else{
                // Losing focus hides the icon even when text remains.
                setClearDrawableVisible(false);
            }
        }
    }
    private void setClearDrawableVisible(boolean isVisible) {
        Drawable right = isVisible ? clearDrawable : null;
        // Passes the left, top and bottom drawables back in, so only the right slot changes.
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int iconRight = getWidth() - getPaddingRight();
            // getTotalPaddingRight includes the right drawable and its padding: with width 400,
            // padding 10 and a 40 px icon, iconLeft is 350 and iconRight 390, so a release at x
            // 360 clears. While the icon is hidden both bounds are equal and no x passes.
            int iconLeft = getWidth() - getTotalPaddingRight();
            boolean onClearIcon = (event.getX() > iconLeft && event.getX() < iconRight);
            if (onClearIcon && isEnabled()) {
              // Clearing fires ClearTextWatcher, which hides the icon.
              setText("");
            }
        }
        // The event still reaches EditText, so focus and cursor placement work as usual.
        return super.onTouchEvent(event);
    }
}
