/*
 * Walks the forgotten-login-password flow against the backend the test base provides.
 * proveThePhone requests an SMS code, reads the one the backend sent and submits it, and reset
 * enters the new password twice. A member without a real name goes straight to the reset screen,
 * while a real-named one must pass the name and ID screen first. Each finished screen's result is
 * passed up with deliverResult, from child to parent. The last test covers refusals: unknown
 * phone, wrong code, short, mismatched or digit-only passwords, and a reset with no validated SMS
 * step.
 */
package com.xy.sxsdk.activity.user.forget.loginpwd;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.activity.business.contract.RepayBankListActivity;
import com.xy.sxsdk.activity.user.login.LoginActivity;
import com.xy.sxsdk.callback.ActivityResultCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS send (1525) and check (1526), name/ID check (1527), new login password (1499). */
public class ForgetLoginPwdFlowTest extends SdkTest {
    /**
     * OLD and NEW are both 8 characters mixing letters and digits; they are told apart only by
     * which one logs in.
     */
    static final String PHONE = "13700004444", OLD = "abc12345", NEW = "xyz98765";

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Asserting enabled first makes a disabled button fail the test instead of the click silently
     * doing nothing.
     */
    private static void click(Activity screen, int id) {
        Button button = screen.findViewById(id);
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /** phone, SMS send (1525), the code the backend sent, SMS check (1526) */
    private void proveThePhone(ForgetLoginPwdMainActivity forget) {
        type(forget, R.id.et_moblie, PHONE);
        // toastAfterClick presses the countdown button, which sends the SMS, and returns the toast
        // it raises.
        assertEquals("短信验证码已发送", toastAfterClick(forget.findViewById(R.id.countdown)));
        // The backend records the code per phone, so this read must follow the send.
        type(forget, R.id.et_msgcode, backend.lastSmsCode(PHONE));
        click(forget, R.id.btn_next);
    }

    private static void reset(ResetLoginPwdActivity reset, String one, String two) {
        type(reset, R.id.et_pwd_one, one);
        type(reset, R.id.et_pwd_two, two);
        click(reset, R.id.btn_next);
    }

    @Test
    public void resetFromTheLoginLinkThenOnlyTheNewPasswordLogsIn() {
        backend.addMember(PHONE, OLD, null, null, null);
        LoginActivity.startForPhone(host, PHONE);
        LoginActivity login = next(host, LoginActivity.class);
        login.findViewById(R.id.tvBtn_forget_pwd).performClick();
        ForgetLoginPwdMainActivity forget = next(login, ForgetLoginPwdMainActivity.class);
        proveThePhone(forget);
        ResetLoginPwdActivity reset = next(forget, ResetLoginPwdActivity.class);
        reset(reset, NEW, NEW);
        // The reset finishes only after the server's reply, so the test polls instead of checking
        // at once.
        waitUntil(reset::isFinishing);
        deliverResult(forget, reset);
        // The success toast appears when forget receives reset's result.
        assertEquals("重置成功", toast());
        deliverResult(login, forget);

        // Clears earlier toasts so the next toast read belongs to the login below.
        ShadowToast.reset();
        login(login, OLD);
        assertEquals("登录密码错误", toast());
        // startForPhone's type "1": a login opens the repay card list
        login(login, NEW);
        // next fails unless the login started the repay card list.
        next(login, RepayBankListActivity.class);
    }

    @Test
    public void aRealNamedMemberProvesNameAndIdFirst() {
        backend.addMember(PHONE, OLD, "张三", "11010519491231002X", null);
        final Intent[] result = new Intent[1];
        ForgetLoginPwdMainActivity.start(host, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                result[0] = data;
            }
        });
        ForgetLoginPwdMainActivity forget = next(host, ForgetLoginPwdMainActivity.class);
        proveThePhone(forget);
        ForgetLoginPwdValidateRealNameActivity realName = next(forget, ForgetLoginPwdValidateRealNameActivity.class);
        type(realName, R.id.et_realname, "李四");
        // 17 characters against the 18 of a full ID, which keeps the next button disabled.
        type(realName, R.id.et_idcard, "11010519491231002");
        assertFalse(realName.findViewById(R.id.btn_next).isEnabled());
        type(realName, R.id.et_idcard, "11010519491231002X");
        ShadowToast.reset();
        // A wrong name with the right ID is refused by the server, and the screen stays open for
        // another try.
        click(realName, R.id.btn_next);
        assertEquals("姓名或身份证号码不正确", toast());
        type(realName, R.id.et_realname, "张三");
        click(realName, R.id.btn_next);
        ResetLoginPwdActivity reset = next(realName, ResetLoginPwdActivity.class);
        reset(reset, NEW, NEW);
        waitUntil(reset::isFinishing);
        deliverResult(realName, reset);
        deliverResult(forget, realName);
        deliverResult(host, forget);
        // The flag arrives only after all three deliveries, from reset up to host.
        assertTrue(result[0].getBooleanExtra("isOk", false));
    }

    @Test
    public void unknownPhoneWrongCodeAndPasswordRules() {
        // Built directly with no callback; only toasts and started intents are checked.
        ForgetLoginPwdMainActivity forget = Robolectric.buildActivity(ForgetLoginPwdMainActivity.class).setup().get();
        type(forget, R.id.et_moblie, PHONE);
        forget.findViewById(R.id.countdown).performClick();
        assertEquals("该手机号未注册", toast());

        backend.addMember(PHONE, OLD, null, null, null);
        forget = Robolectric.buildActivity(ForgetLoginPwdMainActivity.class).setup().get();
        type(forget, R.id.et_moblie, PHONE);
        assertEquals("短信验证码已发送", toastAfterClick(forget.findViewById(R.id.countdown)));
        // Picks a six-digit code that differs from the sent one: "111111" if the sent code is
        // "000000", otherwise "000000".
        String sent = backend.lastSmsCode(PHONE), wrong = sent.equals("000000") ? "111111" : "000000";
        // Five digits leave the next button disabled.
        type(forget, R.id.et_msgcode, wrong.substring(1));
        assertFalse(forget.findViewById(R.id.btn_next).isEnabled());
        type(forget, R.id.et_msgcode, wrong);
        ShadowToast.reset();
        click(forget, R.id.btn_next);
        assertEquals("短信验证码错误或已失效", toast());
        // After a refused code no next screen is started.
        assertNull(shadowOf(forget).getNextStartedActivity());

        ResetLoginPwdActivity reset = Robolectric.buildActivity(ResetLoginPwdActivity.class).setup().get();
        type(reset, R.id.et_pwd_one, NEW);
        // The second entry is 7 characters, so the button stays disabled.
        type(reset, R.id.et_pwd_two, "xyz9876");
        assertFalse(reset.findViewById(R.id.btn_next).isEnabled());
        reset(reset, NEW, "xyz98766");
        assertEquals("两次密码输入不一致，请重新输入", toast());
        // A digits-only password is rejected and the first field is cleared.
        reset(reset, "12345678", "12345678");
        assertEquals("登录密码须由8-16位数字、字母或符号混合组成。", toast());
        assertEquals("", ((EditText) reset.findViewById(R.id.et_pwd_one)).getText().toString());
        // a reset without a validated ticket is refused by the server
        ShadowToast.reset();
        // This reset screen was built directly, without a successful SMS check, so the server
        // refuses it and the screen stays open.
        reset(reset, NEW, NEW);
        assertEquals("验证已失效，请重新获取短信验证码", toast());
        assertFalse(reset.isFinishing());
    }
}
