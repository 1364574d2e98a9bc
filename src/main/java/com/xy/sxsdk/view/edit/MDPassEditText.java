/*
 * Password form field built on a PassGuardEdit: it inflates a title, the password input and an
 * underline, reads MDEditText attributes, and hands the input to JsonData for setup chosen by
 * pass_type. Focus switches the title colour and the underline, and a disabled field hides the
 * keyboard on focus. In the layout editor, only the attributes are read and everything else is
 * skipped.
 */
package com.xy.sxsdk.view.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.passguard.PassGuardEdit;

import com.xy.sxsdk.R;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;

public class MDPassEditText extends LinearLayout {
    PassGuardEdit editText;
    TextView descView;
    ImageView bottomLine;
    String titleDesc;
    /**
     * Without attributes this stays false, so the field gets TYPE_NULL.
     */
    boolean enabled;
    /**
     * The default 0 selects initPassGuard; any other value selects initIDPassGuard.
     */
    int passType;

    public MDPassEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public MDPassEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MDPassEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.sdk_view_mdpassedit, this);
        editText = findViewById(R.id.et_content);
        descView = findViewById(R.id.tv_desc);
        bottomLine = findViewById(R.id.iv_bottom_line);
        if (attrs != null) {
            // Uses the same MDEditText styleable as the plain field, so the attribute names are
            // shared.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MDEditText);
            titleDesc = typedArray.getString(R.styleable.MDEditText_title_desc);
            enabled = typedArray.getBoolean(R.styleable.MDEditText_md_enable, true);
            passType = typedArray.getInteger(R.styleable.MDEditText_pass_type, 0);
            typedArray.recycle();
        }
        // The layout preview skips the JsonData setup, the title text and the focus listener.
        if (!isInEditMode()) {
            if (passType == 0) {
                JsonData.initPassGuard(editText, "", null);
            } else {
                JsonData.initIDPassGuard(editText);
            }
            descView.setText(titleDesc);
            if (!enabled) {
                // This is set after the JsonData setup, making it the last input type applied
                // here.
                editText.setInputType(InputType.TYPE_NULL);
            }
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        //点击时，键盘不显示,但是显示光标
                        if (!enabled) {
                            // Input is disabled, so the keyboard opened by focus is closed while
                            // the cursor stays.
                            hideKeyboard();
                        }
                        descView.setTextColor(Color.parseColor("#2D97FA"));
                        bottomLine.setBackgroundResource(R.drawable.sdk_edit_bottom_blue_line);
                    } else {
                        descView.setTextColor(Color.parseColor("#666666"));
                        bottomLine.setBackgroundResource(R.drawable.sdk_edit_bottom_gray_line);
                    }

                }
            });
        }
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getTextValue() {
        // Always returns a string, which is "" when the field is empty.
        return editText.getText().toString();
    }

    public PassGuardEdit getEditText() {
        return editText;
    }

    public void addTextWatcher(TextChangeListener textWatcher) {
        this.editText.addTextChangedListener(textWatcher);
    }

    //软件盘
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while the input method is active, using this layout's window
        // token.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

}
