/* Stand-in for the SDK's backend, a server that can't be had. */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.crypto.AesCipher;
import com.xy.sxsdk.net.ServiceCodeEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small working replacement on 127.0.0.1, all data in memory (Store). This file holds the HTTP
 * side: the common API with its envelopes and encryption, dispatch to the service areas (Members,
 * Cards, Loans), the multipart uploads and the protocol pages. Requests are served one at a time
 * under the store's lock.
 * <p>
 * Common API: POST /wscommon/ESB/UXUNDBF/UXUNCOMMONFRONT/common, body = AES hex of the envelope
 * (AesCipher with the key/IV given to start) or the plain JSON; answered the same way. Old style
 * {xxxReqMsg:{msghead,msgreq}} -> {xxxRspMsg:{msgrsp:{retcode,retshow,..}}}; new style
 * {head,body} -> {statusCode,statusInfo,body:{ret_code,ret_msg,..}}.
 */
public final class Backend {

    private static final String COMMON = "/wscommon/ESB/UXUNDBF/UXUNCOMMONFRONT/common";
    private static final String AGREEMENT = "/emallapp/comloan/queryAgreementSdk.do?agreementType=";
    /** page path -> title */
    private static final String[][] PAGES = {
            {"/emallapp/mbRegister/protocol.jsp", "用户注册协议"},
            {"/emallapp/lqb/changebag-mprotocol.do", "实名认证服务协议"},
            {"/emallapp/pages/agreement/relprotocol.jsp", "账户关联协议"},
            {AGREEMENT + "0", "个人征信查询授权书"},
            {AGREEMENT + "1", "个人信息使用授权书"},
            {AGREEMENT + "2", "借款合同"},
            {AGREEMENT + "3", "委托扣款授权书"},
            {"/emallapp/cardlimit/cardlimitQueryAll.do", "支持银行列表"},
            {"/emallapp/comloan/cardlimitQueryAllloan.do", "还款卡支持银行列表"},
    };

    private final HttpServer server;
    private final String aesKey, aesIv;
    private final Store store = new Store();

    private Backend(int port, String aesKey, String aesIv) throws IOException {
        this.aesKey = aesKey;
        this.aesIv = aesIv;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with the AES key and IV the SDK uses. */
    public static Backend start(int port, String aesKey, String aesIv) throws IOException {
        return new Backend(port, aesKey, aesIv);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", for SdkMgr.setModeType */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code "sent" to phone (what the user's phone shows), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /**
     * Adds a registered member with this login password; with name and certId it is real-named
     * (face check done), and with cardNo (a known BIN) too it has a signed card, so its account is
     * opened. Returns the member number.
     */
    public String addMember(String phone, String password, String name, String certId, String cardNo) {
        synchronized (store) {
            if (store.byPhone.containsKey(phone)) throw new IllegalArgumentException("registered: " + phone);
            Store.Member m = store.addMember(phone, Store.md5Hex(password));
            if (name != null && certId != null) {
                m.name = name;
                m.certId = certId;
                m.faceChecked = true;
                Store.Card card = cardNo == null ? null : Cards.card(cardNo);
                if (card != null) {
                    card.signed = true;
                    m.cards.put(cardNo, card);
                    m.accountOpened = true;
                } else if (cardNo != null) {
                    throw new IllegalArgumentException("unknown card BIN: " + cardNo);
                }
            }
            return m.no;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8", out;
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
            synchronized (store) {
                if (path.equals(COMMON) && "POST".equals(ex.getRequestMethod())) {
                    out = common(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                } else if (path.equals("/epaycust/fileUpload.cn") || path.equals("/epaycust/loanFileUpload.cn")) {
                    Map<String, Part> parts = parts(body, ex.getRequestHeaders().getFirst("Content-Type"));
                    out = (path.contains("loan") ? Loans.upload(store, parts) : Members.faceUpload(store, parts)).toString();
                } else {
                    out = page(query == null ? path : path + "?" + query);
                    type = "text/html; charset=utf-8";
                    if (out == null) {
                        status = 404;
                        out = "<html><head><title>404</title></head><body>Not Found</body></html>";
                    }
                }
            }
        } catch (Exception e) {
            status = 400;
            type = "text/plain; charset=utf-8";
            out = "bad request: " + e;
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** one common API call: decrypt, parse the envelope, answer, wrap, encrypt */
    private String common(String text) throws Exception {
        text = text.trim();
        boolean encrypted = !text.startsWith("{");
        if (encrypted) text = new String(new AesCipher(aesIv, aesKey).decrypt(text), StandardCharsets.UTF_8).trim();
        Req r = new Req(new JSONObject(text));
        JSONObject out = null;
        if (r.svc != null) {
            out = Members.answer(store, r);
            if (out == null) out = Cards.answer(store, r);
            if (out == null) out = Loans.answer(store, r);
        }
        if (out == null) out = r.refuse("404", "未知服务");
        String json = r.wrap(out).toString();
        return encrypted ? new AesCipher(aesIv, aesKey).encryptToHex(json) : json;
    }

    /** A decoded common API request and the status of its answer. */
    static final class Req {
        final boolean old;
        final JSONObject head, body;
        final ServiceCodeEnum svc;
        private final String rspKey;
        private String status = "200", info = "成功";

        Req(JSONObject all) throws JSONException {
            old = !all.has("head");
            String base = old ? all.keys().next() : "";
            JSONObject msg = old ? all.getJSONObject(base) : all;
            head = msg.getJSONObject(old ? "msghead" : "head");
            JSONObject b = msg.optJSONObject(old ? "msgreq" : "body");
            body = b == null ? new JSONObject() : b;
            rspKey = base.replace("ReqMsg", "RspMsg");
            ServiceCodeEnum found = null;
            for (ServiceCodeEnum e : ServiceCodeEnum.values()) {
                if (old ? e.getBaseName().equals(base)
                        : e.getBaseName().isEmpty() && e.getServiceName().equals(head.optString("servicename"))) {
                    found = e;
                }
            }
            svc = found;
        }

        /** a request field as text, "" when absent */
        String s(String key) {
            Object v = body.opt(key);
            return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
        }

        /** the answer's msgrsp (old) or body (new) with its code and message; more fields go in */
        JSONObject ok(String code, String msg) throws JSONException {
            return new JSONObject().put(old ? "retcode" : "ret_code", code).put(old ? "retshow" : "ret_msg", msg);
        }

        /** new style: a statusCode other than "200" with statusInfo (no body is sent); old style: retcode */
        JSONObject refuse(String code, String msg) throws JSONException {
            if (old) return ok(code, msg);
            status = code;
            info = msg;
            return new JSONObject();
        }

        JSONObject wrap(JSONObject out) throws JSONException {
            if (old) return new JSONObject().put(rspKey, new JSONObject().put("msgrsp", out));
            JSONObject all = new JSONObject().put("statusCode", status).put("statusInfo", info);
            return "200".equals(status) ? all.put("body", out) : all;
        }
    }

    /** One part of a multipart upload: its text is the parameter value, fileName its file name. */
    static final class Part {
        String fileName;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** the parts of a multipart/form-data body (read as ISO-8859-1, one char per byte) by name */
    private static Map<String, Part> parts(String body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        for (String seg : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = seg.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = seg.substring(0, split);
            Part p = new Part();
            p.fileName = attr(headers, "filename");
            String data = seg.substring(split + 4);
            p.data = data.substring(0, Math.max(0, data.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            parts.put(attr(headers, "name"), p);
        }
        return parts;
    }

    private static String attr(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) i = headers.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    /** a protocol page with its title (the agreement screen shows it), or null for an unknown path */
    private static String page(String path) {
        for (String[] p : PAGES) {
            if (!p[0].equals(path)) continue;
            StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(p[1])
                    .append("</title></head><body><h3>").append(p[1]).append("</h3>");
            if (path.contains("cardlimit")) {
                b.append("<table><tr><th>银行</th><th>卡种</th><th>卡号开头</th></tr>");
                for (String[] bin : Cards.BINS) {
                    b.append("<tr><td>").append(bin[1]).append("</td><td>").append(ApiConfig.loanTypeName(bin[2]))
                            .append("</td><td>").append(bin[0]).append("</td></tr>");
                }
                b.append("</table>");
            } else {
                b.append("<p>请您仔细阅读本").append(p[1]).append("的全部条款，点击同意即表示您已阅读并接受本协议。</p>");
            }
            return b.append("</body></html>").toString();
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
