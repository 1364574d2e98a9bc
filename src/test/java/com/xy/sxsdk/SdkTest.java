package com.xy.sxsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.sxsdk.activity.comm.StateActivity;
import com.xy.sxsdk.activity.user.login.LoginActivity;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.view.edit.MDEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Base of the Robolectric tests: a backend stand-in on a free port, the SDK set up as a host app
 * does it (keys, init, mode), and a plain host activity to start screens from.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    public static final String KEY = "0123456789abcdef", IV = "fedcba9876543210";

    protected Backend backend;
    protected FragmentActivity host;

    @Before
    public void startSdk() throws Exception {
        backend = Backend.start(0, KEY, IV);
        ApiConfig.aesKey = KEY;
        ApiConfig.aesIv = IV;
        SdkMgr.init(RuntimeEnvironment.getApplication());
        SdkMgr.setModeType(backend.baseUrl());
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** Waits for the next activity that {@code from} starts and creates it. */
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Waits for a toast and gives its text. */
    public static String toast() {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view and gives the text of the toast that the click shows. */
    public static String toastAfterClick(View view) {
        ShadowToast.reset();
        view.performClick();
        return toast();
    }

    /** The visible texts of a screen, in layout order. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Types the login password and taps the login button, which must be enabled. */
    public static void login(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        Button button = login.findViewById(R.id.btn_next);
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /**
     * Signs on either bank signing screen: the SMS is sent, the agreement checked, a wrong code
     * refused and the phone's code accepted; the success state hands its result back to the screen.
     */
    protected void signWithSmsCode(Activity sign, String phone) {
        assertEquals("短信发送成功", toastAfterClick(sign.findViewById(R.id.countdown)));
        ((CheckBox) sign.findViewById(R.id.checkbox)).setChecked(true);
        MDEditText code = sign.findViewById(R.id.md_msgcode);
        code.setText("x");
        assertEquals("短信验证码错误或已失效", toastAfterClick(sign.findViewById(R.id.btn_next)));
        code.setText(backend.lastSmsCode(phone));
        sign.findViewById(R.id.btn_next).performClick();
        StateActivity state = next(sign, StateActivity.class);
        assertTrue(texts(state.getWindow().getDecorView()).contains("签约成功"));
        state.findViewById(R.id.btn_success).performClick();
        deliverResult(sign, state);
    }

    /** Hands the result that the finished screen {@code done} set to {@code from}, which started it for a result. */
    public static void deliverResult(Activity from, Activity done) {
        org.robolectric.shadows.ShadowActivity result = Shadows.shadowOf(done);
        Shadows.shadowOf(from).receiveResult(done.getIntent(), result.getResultCode(), result.getResultIntent());
    }
}
