/* Stand-in for the SDK's backend, a server that can't be had (see Backend.java). */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The in-memory data every service shares (members, cards, loan applications, SMS codes, tokens,
 * password keys, uploaded files). Used under the Backend's lock, one request at a time.
 */
final class Store {

    /** SMS codes and payment tokens (tokenU) are good for this long. */
    static final long TTL = 10 * 60 * 1000L;

    static final class Member {
        String no, userId, phone, pwdMd5, payPwdMd5;
        /** real-name data from 409 (null until then); review: the scanned name/ID were edited */
        String name, certId, certExpiry;
        boolean review, faceChecked, accountOpened;
        /** bound cards by number, and the number of the one chosen for repayment */
        final Map<String, Card> cards = new LinkedHashMap<>();
        String repayCard;
    }

    static final class Card {
        String no, bank, kind;
        boolean signed;
    }

    /** A loan order of the host, keyed by channel_seq_no (made by service 1511). */
    static final class Application {
        String seq, channel, phone, certId = "", name = "", type = "", start, end;
        /** the product asked for (start params), else the channel's standard one */
        String amount = "10000", term = "12", mode = "RPT-01", purpose = "07";
        boolean ocrOk, faceOk;
        /** order_status of the application (1504) and of the contract (1506/1507); "" = none */
        String status = "", result = "", contract = "";
    }

    /** A step waiting for its SMS code or its next call: card bind/sign, forget-password ticket. */
    static final class Pending {
        String member, phone, card, token, stage;
    }

    final Map<String, Member> byPhone = new HashMap<>(), byNo = new HashMap<>();
    /** session token (tokenstr / authcode) -> member number */
    final Map<String, String> tokens = new HashMap<>();
    /** payment token tokenU -> {member number, issue time} */
    final Map<String, Object[]> payTokens = new HashMap<>();
    /** password key id -> keystr (service 116) */
    final Map<String, String> keys = new HashMap<>();
    /** "purpose:phone" -> {code, time}; phone -> last code sent */
    final Map<String, Object[]> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, Pending> pending = new HashMap<>();
    final Map<String, Application> apps = new HashMap<>();
    /** uploaded files: path handed back -> size in bytes */
    final Map<String, Long> files = new HashMap<>();
    /** phones that passed the register SMS check (310) and may register (200) */
    final Map<String, Boolean> verified = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int serial = 1;

    /** the member of a new-style request: by its session token, else by the order's phone */
    Member who(Backend.Req r) {
        Member m = byToken(r.head.optString("authcode"));
        Application a = app(r);
        return m != null ? m : a == null ? null : byPhone.get(a.phone);
    }

    /** the order a new-style request belongs to (head.userinfo = channel_seq_no), or null */
    Application app(Backend.Req r) {
        String seq = r.head.optString("userinfo");
        return apps.get(seq.isEmpty() ? r.s("channel_seq_no") : seq);
    }

    /** a new pending step under a new key (returned); its token is set too */
    String pend(String prefix, String member, String phone, String card, String stage) {
        Pending p = new Pending();
        p.member = member;
        p.phone = phone;
        p.card = card;
        p.stage = stage;
        p.token = id("Q");
        String key = id(prefix);
        pending.put(key, p);
        return key;
    }

    /** keeps an uploaded file (its size) under a path that is returned; null for a missing/empty one */
    String keepFile(String owner, String name, Backend.Part p) {
        if (p == null || p.data.length == 0) return null;
        String path = "/upload/" + owner + "/" + name + "_" + p.fileName;
        files.put(path, (long) p.data.length);
        return path;
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    /** a new unique id: prefix + serial + random digits */
    String id(String prefix) {
        return prefix + (serial++) + digits(8);
    }

    Member addMember(String phone, String pwdMd5) {
        Member m = new Member();
        m.no = String.format("8%010d", serial++);
        m.userId = "U" + m.no;
        m.phone = phone;
        m.pwdMd5 = pwdMd5;
        byPhone.put(phone, m);
        byNo.put(m.no, m);
        return m;
    }

    String newToken(Member m) {
        String t = id("T");
        tokens.put(t, m.no);
        return t;
    }

    Member byToken(String token) {
        String no = tokens.get(token);
        return no == null ? null : byNo.get(no);
    }

    /** the member whose number is memberNo, when token is one of its session tokens */
    Member authed(String memberNo, String token) {
        Member m = byToken(token);
        return m != null && m.no.equals(memberNo) ? m : null;
    }

    String newPayToken(Member m) {
        String t = id("P");
        payTokens.put(t, new Object[]{m.no, System.currentTimeMillis()});
        return t;
    }

    /** true once for a tokenU issued to m less than TTL ago */
    boolean usePayToken(Member m, String token) {
        Object[] t = payTokens.remove(token);
        return t != null && m.no.equals(t[0]) && System.currentTimeMillis() - (Long) t[1] < TTL;
    }

    /** generates, keeps and returns a 6-digit code "sent" to phone for purpose */
    String sendSms(String purpose, String phone) {
        String code = digits(6);
        sms.put(purpose + ":" + phone, new Object[]{code, System.currentTimeMillis()});
        lastSms.put(phone, code);
        return code;
    }

    /** true when code is the live one sent to phone for purpose; it is then used up */
    boolean checkSms(String purpose, String phone, String code) {
        Object[] c = sms.get(purpose + ":" + phone);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() - (Long) c[1] > TTL) return false;
        sms.remove(purpose + ":" + phone);
        return true;
    }

    /**
     * The plain password typed in a PassGuard field: its Base64 AES/ECB/PKCS5 output, keyed by the
     * MD5 of the keystr handed out by 116 (keyRef is that key's id or the keystr itself); null when
     * the key is unknown or the text doesn't decrypt.
     */
    String password(String keyRef, String cipherText) {
        String keystr = keys.containsKey(keyRef) ? keys.get(keyRef) : keys.containsValue(keyRef) ? keyRef : null;
        if (keystr == null || cipherText == null || cipherText.isEmpty()) return null;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(keystr.getBytes(StandardCharsets.UTF_8)), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    static String md5Hex(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : md5(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
