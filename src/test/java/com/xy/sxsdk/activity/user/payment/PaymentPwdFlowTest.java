/*
 * Tests the two-step payment password screens after a real-name member has logged in. The @Before
 * method adds the member and logs in through RealNameFlowTest, which sets the ApiConfig session
 * fields that photoToken() needs to upload three photos and read the tokenU. step() types a PIN on
 * step one and returns step two, and type() sets the PIN and returns the same screen for chaining.
 * The tests cover a full success that opens account opening, refused or short PINs, a mismatched
 * repeat, a failed password-key request with the backend stopped, and a stale token that is
 * replaced and resubmitted.
 */
package com.xy.sxsdk.activity.user.payment;

import android.support.v4.util.Pair;

import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.activity.user.openaccount.OpenAccountMainActivity;
import com.xy.sxsdk.activity.user.realname.RealNameFlowTest;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.view.edit.PasswordEditText;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment password in two steps, after the real-name photos gave a tokenU. */
public class PaymentPwdFlowTest extends SdkTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void member() {
        // The member has a name and ID but no card, matching RealNameFlowTest.PHONE and ID.
        backend.addMember(RealNameFlowTest.PHONE, "abc12345", "张三", RealNameFlowTest.ID, null);
        // Logging in must come before photoToken, which reads sessionUserId and sessionToken.
        RealNameFlowTest.login(host);
    }

    @Test
    public void paymentPasswordInTwoStepsOpensAccountOpening() throws Exception {
        // A tokenU from a real upload lets the first submission succeed, unlike "P0" in the other
        // tests.
        SetPaymentPwdOneActivity.launch(host, photoToken());
        SetPaymentPwdOneActivity one = next(host, SetPaymentPwdOneActivity.class);
        SetPaymentPwdTwoActivity two = step(one, "135790");
        type(two, "135790").findViewById(R.id.btn_next).performClick();
        next(two, OpenAccountMainActivity.class);
        assertEquals("设置成功", toast());
        // On success both step screens finish, leaving only account opening on top.
        assertTrue(one.isFinishing() && two.isFinishing());
    }

    @Test
    public void refusedPinsAndAFailedKeyRequest() {
        SetPaymentPwdOneActivity.launch(host, "P0");
        SetPaymentPwdOneActivity one = next(host, SetPaymentPwdOneActivity.class);
        // A five-digit PIN keeps next disabled, so no click is tried.
        assertFalse(type(one, "13579").findViewById(R.id.btn_next).isEnabled());
        // a weak PIN (six in a row, five equal) starts no second step
        for (String weak : new String[]{"123456", "654321", "111112"}) {
            type(one, weak).findViewById(R.id.btn_next).performClick();
            assertNull(weak, shadowOf(one).getNextStartedActivity());
        }
        // typed on the keyboard, it is cleared with the rule when the keyboard closes
        PasswordEditText field = one.findViewById(R.id.et_pwd);
        // The field is emptied and the toast log reset, so the check below sees only the toast
        // from typing 888888.
        field.setText("");
        ShadowToast.reset();
        field.requestFocus();
        // With focus, six equal digits break the rule: the rule toast shows and the field is
        // cleared.
        field.setText("888888");
        assertEquals("支付密码为6位数字，不能包含6个连续数字或5位（含）以上重复数字。", toast());
        assertEquals("", field.getText().toString());
        // the second step wants the same PIN again
        SetPaymentPwdTwoActivity two = step(one, "135790");
        type(two, "135791").findViewById(R.id.btn_next).performClick();
        assertEquals("两次密码输入不一致，请重新输入", toast());
        // with the server out of reach the password key fails: the loading closes, its message shows
        backend.stop();
        assertEquals("获取密码因子失败", toastAfterClick(type(two, "135790").findViewById(R.id.btn_next)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void staleTokenIsResubmittedWithTheNewOne() throws Exception {
        SetPaymentPwdOneActivity.launch(host, "P0");
        SetPaymentPwdOneActivity one = next(host, SetPaymentPwdOneActivity.class);
        SetPaymentPwdTwoActivity two = step(one, "135790");
        type(two, "135790").findViewById(R.id.btn_next).performClick();
        // With "P0" the server asks for a resubmission and step two keeps the flag "02" and a
        // token other than "P0".
        assertEquals("请再次重新提交", toast());
        assertEquals("02", two.payPwdFlag);
        assertNotEquals("P0", two.token);
        // back hands the newest tokenU to step one, whose next second step then succeeds
        two.findViewById(R.id.all_title_goback_linlay).performClick();
        // Back finishes step two; delivering its result to step one is what copies the newer token
        // into one.token.
        deliverResult(one, two);
        assertEquals(two.token, one.token);
        SetPaymentPwdTwoActivity again = step(one, "135790");
        type(again, "135790").findViewById(R.id.btn_next).performClick();
        next(again, OpenAccountMainActivity.class);
    }

    /** Types the PIN on step one and goes on to step two. */
    static SetPaymentPwdTwoActivity step(SetPaymentPwdOneActivity one, String pin) {
        type(one, pin).findViewById(R.id.btn_next).performClick();
        // next must follow the click, since it takes what step one has just started.
        return next(one, SetPaymentPwdTwoActivity.class);
    }

    /**
     * Generic so it serves either step, returning the same screen so the caller can chain
     * findViewById.
     */
    static <T extends android.app.Activity> T type(T screen, String pin) {
        ((PasswordEditText) screen.findViewById(R.id.et_pwd)).setText(pin);
        return screen;
    }

    /** The tokenU that uploading the real-name photos (fileUpload.cn) gives. */
    String photoToken() throws Exception {
        File photo = folder.newFile("photo.jpg");
        // Three bytes are enough content; the same file is sent as all three photos.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        final String[] answer = new String[1];
        OkMgrHelper.uploadFile(ApiConfig.getFileUploadUrl(), new HashMapParams().add("memberNo", ApiConfig.sessionUserId)
                        .add("token", ApiConfig.sessionToken), new Pair<>("file1", photo), new Pair<>("file2", photo), new Pair<>("file3", photo))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        answer[0] = response;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On error the exception text is stored, so the wait ends and the JSON
                        // parse below fails with that text.
                        answer[0] = e.toString();
                    }
                });
        waitUntil(() -> answer[0] != null);
        // The upload's JSON answer must carry a tokenU string, else getString throws.
        return new JSONObject(answer[0]).getString("tokenU");
    }
}
