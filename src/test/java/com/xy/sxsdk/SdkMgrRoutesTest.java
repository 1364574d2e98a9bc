package com.xy.sxsdk;

import android.app.Activity;
import android.content.Intent;

import com.xy.sxsdk.activity.business.apply.ApplyLoanStateActivity;
import com.xy.sxsdk.activity.business.apply.IDcardActivity;
import com.xy.sxsdk.activity.business.contract.ChangeRepayBankActivity;
import com.xy.sxsdk.activity.ocr.OCRMainActivity;
import com.xy.sxsdk.activity.user.login.LoginActivity;
import com.xy.sxsdk.activity.user.openaccount.OpenAccountMainActivity;
import com.xy.sxsdk.activity.user.realname.RealNameMainActivity;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.prefs.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** SdkMgr.start's routes: the ret_code the start service gives for the params opens its screen. */
public class SdkMgrRoutesTest extends SdkTest {
    private static final String NAME = "张三", CERT = "110101199003071234", CARD = "6222021234567890128";
    private int seq;

    private JSONObject params(String phone, String type) throws JSONException {
        return new JSONObject().put("mobiletelephone", phone).put("certid", CERT).put("customername", NAME)
                .put("channel_no", "XY01").put("channel_seq_no", "S" + (++seq)).put("request_type", type);
    }

    /** starts the SDK with these params and gives the intent of the screen it opened */
    private Intent start(JSONObject params) {
        SdkMgr.start(host, params);
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void assertScreen(Class<?> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
    }

    @Test
    public void memberStateChoosesTheLoginRoute() throws Exception {
        backend.addMember("13800000001", "abc12345", null, null, null);
        backend.addMember("13800000002", "abc12345", NAME, CERT, null);
        backend.addMember("13800000003", "abc12345", NAME, CERT, CARD);
        // 201: plain login, then the repay cards (type "1")
        Intent login = start(params("13800000003", ""));
        assertScreen(LoginActivity.class, login);
        assertEquals("1", login.getStringExtra("type"));
        // 203: login for a result; a successful one goes on to real-name
        login = start(params("13800000001", ""));
        assertScreen(LoginActivity.class, login);
        assertEquals("13800000001", login.getStringExtra("phone"));
        shadowOf(host).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("isOk", true));
        assertScreen(RealNameMainActivity.class, shadowOf(host).getNextStartedActivity());
        // 204: login for a result; a failed one stays, a successful one goes on to open the account
        login = start(params("13800000002", ""));
        assertScreen(LoginActivity.class, login);
        host.getSupportFragmentManager().findFragmentByTag("__start_for_result")
                .onActivityResult(0x110, Activity.RESULT_OK, new Intent().putExtra("isOk", false));
        assertNull(shadowOf(host).getNextStartedActivity());
        shadowOf(host).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("isOk", true));
        assertScreen(OpenAccountMainActivity.class, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void requestTypeOpensTheHostChosenFlow() throws Exception {
        backend.addMember("13800000003", "abc12345", NAME, CERT, CARD);
        // 101 loan apply and 0000 limit raise: the ID card scan, then IDcardActivity with fromType 1 / 2
        String[][] scans = {{"101", "1"}, {"0000", "2"}};
        for (String[] scan : scans) {
            Intent ocr = start(params("13800000003", scan[0]));
            assertScreen(OCRMainActivity.class, ocr);
            assertEquals(IDcardActivity.class, ocr.getSerializableExtra("toActivity"));
            assertEquals(scan[1], ocr.getBundleExtra("bundle").getString("fromType"));
        }
        assertScreen(ApplyLoanStateActivity.class, start(params("13800000003", "102")));
        assertScreen(ChangeRepayBankActivity.class, start(params("13800000003", "401")));
    }

    @Test
    public void otherAnswersShowTheirMessage() throws Exception {
        backend.addMember("13800000003", "abc12345", NAME, CERT, CARD);
        // an unlisted ret_code shows ret_msg
        SdkMgr.start(host, params("13800000003", "999"));
        assertEquals("不支持的请求类型", toast());
        // statusCode other than 200 shows statusInfo
        ShadowToast.reset();
        SdkMgr.start(host, params("12345", ""));
        assertEquals("启动参数有误", toast());
        // no activity: a toast, and the session of the last start stays
        ShadowToast.reset();
        ApiConfig.sessionToken = "T1";
        SdkMgr.start(null, params("13800000001", ""));
        assertEquals("activity is null", toast());
        assertEquals("T1", ApiConfig.sessionToken);
        assertEquals("12345", ConfigStore.getPhone());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
