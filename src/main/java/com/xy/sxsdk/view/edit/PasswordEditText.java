package com.xy.sxsdk.view.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.passguard.PassGuardEdit;

import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;

/**
 * Six-digit payment password field on a PassGuardEdit: draws six boxes and a dot for each digit
 * typed instead of the text, and reports when all six are in.
 */
public class PasswordEditText extends PassGuardEdit {

    public interface OnPasswordFullListener {
        void onPasswordFull(String password);
    }

    private static final int PASSWORD_LENGTH = 6;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPasswordFullListener onPasswordFullListener;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.parseColor("#CCCCCC"));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.parseColor("#333333"));
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setCursorVisible(false);
        setLongClickable(false);
        setBackgroundColor(Color.WHITE);
        addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                invalidate();
                if (text.length() == PASSWORD_LENGTH && onPasswordFullListener != null) {
                    onPasswordFullListener.onPasswordFull(text);
                }
            }
        });
    }

    public void setOnPasswordFullListener(OnPasswordFullListener onPasswordFullListener) {
        this.onPasswordFullListener = onPasswordFullListener;
    }

    /**
     * Sets the field up as the six-digit payment password keyboard; topView is padded by the
     * keyboard's height while it shows, so it stays above it.
     */
    public void setTopView(LinearLayout topView) {
        JsonData.initBankNumberPassGuard(this, topView);
    }

    /**
     * The text itself is not drawn: six boxes side by side, a dot in each one filled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float half = borderPaint.getStrokeWidth() / 2;
        float boxWidth = (getWidth() - 2 * half) / PASSWORD_LENGTH;
        float height = getHeight();
        canvas.drawRect(half, half, getWidth() - half, height - half, borderPaint);
        for (int i = 1; i < PASSWORD_LENGTH; i++) {
            float x = half + boxWidth * i;
            canvas.drawLine(x, 0, x, height, borderPaint);
        }
        int filled = getText() == null ? 0 : Math.min(getText().length(), PASSWORD_LENGTH);
        float radius = Math.min(boxWidth, height) / 8;
        for (int i = 0; i < filled; i++) {
            canvas.drawCircle(half + boxWidth * (i + 0.5f), height / 2, radius, dotPaint);
        }
    }
}
