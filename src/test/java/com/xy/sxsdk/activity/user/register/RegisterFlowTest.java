/*
 * Drives the registration screens on Robolectric against the test backend. The agreement screen is
 * answered first. The register screen then checks the phone, sends an SMS code and verifies it.
 * Last, the login-password screen moves on to real-name entry. Screens are reached through
 * SdkTest's next and deliverResult helpers, and the SMS code is read from backend's record instead
 * of being typed blind. The second and third tests take the refusal branches: a declined
 * agreement, a registered or malformed phone, a wrong code, and passwords that break the rules or
 * arrive before any SMS check.
 */
package com.xy.sxsdk.activity.user.register;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.activity.comm.AgreementActivity;
import com.xy.sxsdk.activity.user.realname.RealNameMainActivity;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.view.button.CountDownButton;
import com.xy.sxsdk.view.edit.MDEditText;
import com.xy.sxsdk.view.edit.MDPassEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agreement, phone check (198), SMS send/verify (310), login password (116, 200). */
public class RegisterFlowTest extends SdkTest {
    /**
     * The refusal test registers 13900003333 instead of this number, so the SMS step for PHONE is
     * not stopped by the already-registered check.
     */
    static final String PHONE = "13900002222";

    /**
     * setText on the inner EditText fires any TextWatcher attached to it, and the check that the
     * next button is enabled after the code is typed relies on that.
     */
    private static void type(MDEditText field, String text) {
        field.getEditText().setText(text);
    }

    /**
     * Each call replaces the text left by the last attempt, so the password test can run several
     * attempts on one screen.
     */
    private static void setPasswords(SetLoginPwdActivity set, String first, String second) {
        ((MDPassEditText) set.findViewById(R.id.md_firstpwd)).setText(first);
        ((MDPassEditText) set.findViewById(R.id.md_secondpwd)).setText(second);
        set.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void registerEndsInRealName() {
        // Starting with a phone shows the agreement first; the register screen, with that phone
        // filled in, only opens after the agreement's result is handed back.
        RegisterMainActivity.start(host, PHONE);
        AgreementActivity agreement = next(host, AgreementActivity.class);
        agreement.findViewById(R.id.btn_next).performClick();
        deliverResult(host, agreement);
        RegisterMainActivity register = next(host, RegisterMainActivity.class);
        assertEquals(PHONE, ((MDEditText) register.findViewById(R.id.md_phone)).getTextValue());

        CountDownButton countdown = register.findViewById(R.id.countdown);
        countdown.performClick();
        MDEditText code = register.findViewById(R.id.md_msgcode);
        // The code field turns visible only once the SMS request has been answered, so the test
        // waits for it instead of asserting right after the click.
        waitUntil(() -> code.getVisibility() == View.VISIBLE);
        assertFalse(countdown.isEnabled());
        // Right after sending, the button is disabled and shows the full 60-second label;
        // CountDownButtonTest covers how it ticks down.
        assertEquals("60s后重发", countdown.getText().toString());
        // The code comes from the backend's record of the last SMS to PHONE, the same value a user
        // would read off the phone.
        type(code, backend.lastSmsCode(PHONE));
        Button nextButton = register.findViewById(R.id.btn_next);
        assertTrue(nextButton.isEnabled());
        nextButton.performClick();

        // A verified code opens the password screen and finishes the register screen, so going
        // back does not return to it.
        SetLoginPwdActivity set = next(register, SetLoginPwdActivity.class);
        assertTrue(register.isFinishing());
        setPasswords(set, "abc12345", "abc12345");
        next(set, RealNameMainActivity.class);
        assertTrue(set.isFinishing());
        // A valid, matching password leaves a session in ApiConfig whose channel is the phone and
        // whose token, user id and order id are all non-empty.
        assertEquals(PHONE, ApiConfig.sessionChannel);
        assertFalse(ApiConfig.sessionToken.isEmpty() || ApiConfig.sessionUserId.isEmpty()
                || ApiConfig.sessionOrderId.isEmpty());
    }

    @Test
    public void refusedAgreementRegisteredPhoneAndWrongCode() {
        RegisterMainActivity.start(host, PHONE);
        AgreementActivity agreement = next(host, AgreementActivity.class);
        // Back on the agreement screen counts as refusing it, so once its result reaches host, no
        // further activity is started.
        agreement.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        deliverResult(host, agreement);
        assertNull(shadowOf(host).getNextStartedActivity());

        // Once this number is registered, asking for a code for it is refused with a toast, and
        // the button and the hidden code field stay as they were.
        backend.addMember("13900003333", "abc12345", null, null, null);
        // Built directly with the defaultPhone extra, skipping the agreement step tested above.
        RegisterMainActivity register = Robolectric.buildActivity(RegisterMainActivity.class,
                new Intent().putExtra("defaultPhone", "13900003333")).setup().get();
        CountDownButton countdown = register.findViewById(R.id.countdown);
        countdown.performClick();
        assertEquals("该手机号已注册，请直接登录", toast());
        assertTrue(countdown.isEnabled());
        assertEquals("获取验证码", countdown.getText().toString());
        assertEquals(View.GONE, register.findViewById(R.id.md_msgcode).getVisibility());

        register = Robolectric.buildActivity(RegisterMainActivity.class).setup().get();
        MDEditText phone = register.findViewById(R.id.md_phone), code = register.findViewById(R.id.md_msgcode);
        // Seven digits fail the phone check, so the click shows a toast and the button stays
        // enabled.
        type(phone, "1390000");
        ShadowToast.reset();
        countdown = register.findViewById(R.id.countdown);
        countdown.performClick();
        assertEquals("请输入正确的手机号", toast());
        assertTrue(countdown.isEnabled());
        type(phone, PHONE);
        countdown.performClick();
        waitUntil(() -> code.getVisibility() == View.VISIBLE);
        String sent = backend.lastSmsCode(PHONE);
        // Picks a six-digit code that cannot match the one sent: 111111 if the SMS was 000000,
        // otherwise 000000.
        type(code, sent.equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        register.findViewById(R.id.btn_next).performClick();
        assertEquals("短信验证码错误或已失效", toast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void passwordsMustMatchAndPassTheRule() {
        SetLoginPwdActivity set = Robolectric.buildActivity(SetLoginPwdActivity.class,
                new Intent().putExtra("phone", PHONE)).setup().get();
        // The attempts run through the rules in order: empty first password, mismatched pair, then
        // the content rule, which an all-digit password breaks.
        setPasswords(set, "", "");
        assertEquals("请输入登录密码", toast());
        setPasswords(set, "abc12345", "abc12346");
        assertEquals("两次密码输入不一致，请重新输入", toast());
        setPasswords(set, "12345678", "12345678");
        assertEquals("登录密码须由8-16位数字、字母或符号混合组成。", toast());
        // When the content rule fails, the first field is emptied.
        assertEquals("", ((MDPassEditText) set.findViewById(R.id.md_firstpwd)).getTextValue());
        // without the SMS check (310) the backend refuses the member
        ShadowToast.reset();
        setPasswords(set, "abc12345", "abc12345");
        assertEquals("请先完成短信验证", toast());
        // The backend's refusal leaves the password screen open for another try.
        assertFalse(set.isFinishing());
    }
}
