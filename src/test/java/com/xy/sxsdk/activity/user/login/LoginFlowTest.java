/*
 * Drives the login screen opened by LoginActivity.startWithCallback and reads its answer through a
 * callback that stores the returned intent in result[0]. open() starts the screen for PHONE and
 * takes the activity host started. The tests add a member to the backend before logging in, wait
 * for the screen to finish, and then hand its result to host with deliverResult, which is what
 * reaches the callback. They cover a successful login that sets the session fields, a refused
 * phone number, a wrong password, close and back both returning isOk false, and the length rules
 * for the login button.
 */
package com.xy.sxsdk.activity.user.login;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.config.ApiConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen, its password key (116) and login (74) against the backend stand-in.
 * startForPhone (type "1": success opens the repay card list) runs in ForgetLoginPwdFlowTest.
 */
public class LoginFlowTest extends SdkTest {
    static final String PHONE = "13800001111", PWD = "abc12345";
    /**
     * A one-element array lets the anonymous callback write the intent; it is cleared before the
     * back-key run so that run cannot pass on the close run's result.
     */
    final Intent[] result = new Intent[1];
    final ActivityResultCallback callback = new ActivityResultCallback() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            result[0] = data;
        }
    };

    private LoginActivity open() {
        LoginActivity.startWithCallback(host, PHONE, callback);
        // next must follow the start call, since it returns the activity host has just started.
        return next(host, LoginActivity.class);
    }

    /** types the password and clicks login (the button must be enabled) */
    @Test
    public void loginReturnsOkToTheCaller() {
        backend.addMember(PHONE, PWD, null, null, null);
        LoginActivity login = open();
        EditText phone = login.findViewById(R.id.et_phone);
        assertEquals(PHONE, phone.getText().toString());
        // The phone given by the caller is shown and cannot be edited.
        assertFalse(phone.isFocusable());
        login(login, PWD);
        // The login answer arrives asynchronously, so the test waits for the screen to finish
        // before delivering its result.
        waitUntil(login::isFinishing);
        deliverResult(host, login);
        assertTrue(result[0].getBooleanExtra("isOk", false));
        assertFalse(ApiConfig.sessionToken.isEmpty());
        assertEquals(PHONE, ApiConfig.sessionChannel);
    }

    @Test
    public void badPhoneWrongPasswordAndCancel() {
        LoginActivity.startWithCallback(host, "12345", callback);
        // "12345" is refused before any screen opens: only the toast shows and host starts
        // nothing.
        assertEquals("您的手机号码不正确", toast());
        assertNull(shadowOf(host).getNextStartedActivity());

        backend.addMember(PHONE, PWD, null, null, null);
        LoginActivity login = open();
        ShadowToast.reset();
        // "abc123456" is PWD with one character added, so the server refuses it and leaves no
        // session token.
        login(login, "abc123456");
        assertEquals("登录密码错误", toast());
        assertFalse(login.isFinishing());
        assertTrue(ApiConfig.sessionToken.isEmpty());
        login.findViewById(R.id.btn_close).performClick();
        assertTrue(login.isFinishing());
        deliverResult(host, login);
        assertFalse(result[0].getBooleanExtra("isOk", true));

        result[0] = null;
        login = open();
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        deliverResult(host, login);
        assertFalse(result[0].getBooleanExtra("isOk", true));
    }

    @Test
    public void loginButtonNeedsSixPhoneCharsAndAPasswordOfEightToSixteen() {
        // A null phone leaves the field open, so the test can type phones of different lengths.
        LoginActivity.startForPhone(host, null);
        LoginActivity login = next(host, LoginActivity.class);
        EditText phone = login.findViewById(R.id.et_phone), pwd = login.findViewById(R.id.et_pwd);
        Button button = login.findViewById(R.id.btn_next);
        pwd.setText("abc12345");
        // A phone of 5 characters disables the button and 6 enables it; the password is bounded by
        // 7 (off) and 16 (on).
        phone.setText("12345");
        assertFalse(button.isEnabled());
        phone.setText("123456");
        assertTrue(button.isEnabled());
        pwd.setText("abc1234");
        assertFalse(button.isEnabled());
        pwd.setText("abcd1234abcd1234");
        assertTrue(button.isEnabled());
        pwd.setText("abcd1234abcd12345");
        // A 17-character text is cut to 16, so the field itself caps the password length.
        assertEquals(16, pwd.length());
    }
}
