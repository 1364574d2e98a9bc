/*
 * Builds request envelopes with JsonData and reads them back through ToolsHelper.decrypt. The old
 * envelope puts msghead and msgreq under the service's ReqMsg key and takes authcode from
 * ApiConfig.sessionToken. The new one has head and body, takes userinfo from channel_seq_no in
 * ConfigStore's JSON params, and gives each request a uuid of 32 hex digits. The last argument
 * picks the output: 1 gives lowercase hex, 0 plain JSON.
 */
package com.xy.sxsdk.net;

import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.prefs.ConfigStore;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The request envelopes and their encryption round trip. */
public class JsonDataTest extends SdkTest {

    @Test
    public void oldEnvelopeIsEncryptedAndReadsBack() throws Exception {
        ApiConfig.sessionToken = "tok-1";
        String wire = JsonData.SetJsonHeadReqMsg(new HashMapParams().add("documentname", "张三").toJSONObject(),
                ServiceCodeEnum.CHECK_IDCARD_REALNAME, 1);
        // Lowercase hex never starts with a brace, which is how the backend tells an encrypted
        // body from plain JSON.
        assertTrue(wire.matches("[0-9a-f]+"));
        JSONObject msg = new JSONObject(ToolsHelper.decrypt(wire)).getJSONObject("saveOCRMemberRelAuthInfoReqMsg");
        assertEquals("saveOCRMemberRelAuthInfo", msg.getJSONObject("msghead").getString("servicename"));
        assertEquals("tok-1", msg.getJSONObject("msghead").getString("authcode"));
        assertEquals("张三", msg.getJSONObject("msgreq").getString("documentname"));
        // login sends no authcode, and an unencrypted request stays plain JSON
        JSONObject login = new JSONObject(JsonData.SetJsonHeadReqMsg(null, ServiceCodeEnum.LOGIN, 0));
        // Login sends an empty authcode even though sessionToken is set, and null params write no
        // msgreq.
        assertEquals("", login.getJSONObject("memberReqMsg").getJSONObject("msghead").getString("authcode"));
        assertFalse(login.getJSONObject("memberReqMsg").has("msgreq"));
    }

    @Test
    public void newEnvelopeCarriesTheOrderAndBody() throws Exception {
        ApiConfig.sessionToken = "";
        ConfigStore.setJsonParams("{\"channel_seq_no\":\"SEQ-9\"}");
        String wire = JsonData.SetJsonNewHeadReqMsg(new HashMapParams().add("certid", "1").toJSONObject(),
                ServiceCodeEnum.START_MAIN, 1);
        JSONObject msg = new JSONObject(ToolsHelper.decrypt(wire));
        JSONObject head = msg.getJSONObject("head");
        assertEquals("sdkProContr", head.getString("servicename"));
        assertEquals("SEQ-9", head.getString("userinfo"));
        // With the session token empty, the new header carries 123456 as its authcode.
        assertEquals("123456", head.getString("authcode"));
        assertTrue(head.getString("uuid").matches("[0-9a-f]{32}"));
        assertEquals("1", msg.getJSONObject("body").getString("certid"));
        // a text that is not the cipher's output comes back unchanged
        assertEquals("not hex", ToolsHelper.decrypt("not hex"));
    }
}
