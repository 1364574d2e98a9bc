/*
 * Checks SdkMgr's setup calls and its first start for a phone the backend does not know.
 * hostSetsUpTheSdk walks setModeType through a custom address, each named mode code and ignored
 * values, then covers the pass key, the version, debug logging and destory.
 * unknownPhoneStartsAtTheRegisterAgreement follows a start to the register agreement page and,
 * once it is accepted, to the register screen. Both rely on SdkTest having started the backend and
 * set the mode to its address before each test.
 */
package com.xy.sxsdk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.xy.sxsdk.activity.comm.AgreementActivity;
import com.xy.sxsdk.activity.user.register.RegisterMainActivity;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.prefs.ConfigStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SdkMgr's own jobs as a host app calls them: setting up the SDK and starting it. */
public class SdkMgrTest extends SdkTest {

    @Test
    public void hostSetsUpTheSdk() {
        // SdkTest has run init and setModeType with the stand-in's address; without the slash it is added
        SdkMgr.setModeType("http://127.0.0.1:" + backend.port());
        assertEquals(backend.baseUrl(), SdkMgr.getHost());
        assertEquals("自定义环境", SdkMgr.getModeType());
        String[][] modes = {{"00", "生产环境"}, {"911", "9环境"}, {"288", "2环境"}, {"01", "沙盒环境"},
                {"32", "32环境"}};
        for (String[] mode : modes) {
            SdkMgr.setModeType(mode[0]);
            assertEquals(mode[0], mode[1], SdkMgr.getModeType());
        }
        // This is the host set by the last mode code; "99", null and "" must each leave it
        // unchanged.
        String host = SdkMgr.getHost();
        assertEquals("http://203.0.113.10:8088/", host);
        SdkMgr.setModeType("99");
        SdkMgr.setModeType(null);
        SdkMgr.setModeType("");
        assertEquals(host, SdkMgr.getHost());

        SdkMgr.setPassEditKey("host-pass-key");
        assertEquals("host-pass-key", ApiConfig.sdkConfig);
        assertEquals("xv1.3.1", SdkMgr.getVersionName());

        // Only the setModeType call made while debug is on writes a log: one entry under the tag
        // "my" that names the chosen address. The call after setDebug(false) adds none.
        new SdkMgr().setDebug(true);
        SdkMgr.setModeType(backend.baseUrl());
        new SdkMgr().setDebug(false);
        SdkMgr.setModeType("00");
        assertEquals(1, ShadowLog.getLogsForTag("my").size());
        assertEquals("当前环境:" + backend.baseUrl(), ShadowLog.getLogsForTag("my").get(0).msg);

        // destory ends the session: its fields at once, the stored values with the next store
        ApiConfig.sessionToken = "T1";
        ConfigStore.putString("phone", "13800000009");
        SdkMgr.destory();
        assertEquals("", ApiConfig.sessionToken);
        ConfigStore.setJsonParams("{\"mobiletelephone\":\"13800000000\"}");
        assertEquals("13800000000", ConfigStore.getPhone());
    }

    @Test
    public void unknownPhoneStartsAtTheRegisterAgreement() throws Exception {
        // No member was added for this phone, so the start opens the register agreement rather
        // than login.
        SdkMgr.start(host, new JSONObject().put("mobiletelephone", "13800000000").put("certid", "110101199003071234")
                .put("customername", "张三").put("channel_no", "XY01").put("channel_seq_no", "S1").put("request_type", ""));
        AgreementActivity agreement = next(host, AgreementActivity.class);
        WebView page = agreement.findViewById(R.id.webview);
        assertEquals(ApiConfig.getRegisterProtocolUrl(), shadowOf(page).getLastLoadedUrl());
        assertTrue(ApiConfig.getRegisterProtocolUrl().startsWith(backend.baseUrl()));

        // accepting it opens the register screen for the phone of the params
        agreement.findViewById(R.id.btn_next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
        // The agreement's result is handed to the host by hand, because Robolectric does not pass
        // results between activities by itself; the host then opens the register screen.
        shadowOf(host).receiveResult(agreement.getIntent(), Activity.RESULT_OK, shadowOf(agreement).getResultIntent());
        Intent register = shadowOf(host).getNextStartedActivity();
        assertEquals(RegisterMainActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13800000000", register.getStringExtra("defaultPhone"));
    }
}
