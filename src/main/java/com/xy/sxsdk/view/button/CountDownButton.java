package com.xy.sxsdk.view.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button for sending an SMS code. A click first asks the CheckListener; when it passes, the click
 * listener runs and the button counts down 60 seconds, disabled, then shows its first text again.
 */
@SuppressLint("AppCompatCustomView")
public class CountDownButton extends Button {

    public interface CheckListener {
        /**
         * False keeps the click listener from running and the countdown from starting.
         */
        boolean check();
    }

    private static final long TOTAL_MILLIS = 60 * 1000;

    private CheckListener checkListener;
    private CountDownTimer timer;
    private CharSequence textBefore;

    public CountDownButton(Context context) {
        super(context);
        init();
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textBefore = TextUtils.isEmpty(getText()) ? "获取验证码" : getText();
        setText(textBefore);
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public boolean performClick() {
        if (timer != null || (checkListener != null && !checkListener.check())) {
            return false;
        }
        startCountDown();
        return super.performClick();
    }

    private void startCountDown() {
        setEnabled(false);
        timer = new CountDownTimer(TOTAL_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick reads 60s.
                setText((millisUntilFinished + 999) / 1000 + "s后重发");
            }

            @Override
            public void onFinish() {
                reset();
            }
        }.start();
    }

    /**
     * Stops the countdown and makes the button clickable again with its first text.
     */
    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setText(textBefore);
        setEnabled(true);
    }
}
