/* Stand-in for the SDK's backend, a server that can't be had (see Backend.java). */
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members. Password keys (116), login (74), register (198, 310, 200), real-name (409, then the ID
 * card and face photos to fileUpload.cn), payment password (1100), forget login password (1525 SMS,
 * 1526 code, 1527 name/ID, 1499 new password).
 * Login passwords are kept as MD5 hex of the plain text; old-style calls about a member need one of
 * its session tokens as authcode (retcode "0401" otherwise).
 */
final class Members {

    static JSONObject answer(Store s, Backend.Req r) throws JSONException {
        switch (r.svc) {
            case GETPASSVALUE: {
                String id = s.id("K");
                s.keys.put(id, s.digits(16));
                return r.ok("0000", "成功").put("id", id).put("keystr", s.keys.get(id));
            }
            case LOGIN: return login(s, r);
            case CHECK_REGISTER:
                return s.byPhone.containsKey(r.s("phoneno")) ? r.ok("1004", "该手机号已注册，请直接登录") : r.ok("0000", "可以注册");
            case OPT_MSGCODE: return smsCode(s, r);
            case REGISTER: return register(s, r);
            case CHECK_IDCARD_REALNAME: return realName(s, r);
            case SET_PAY_PASSWORD: return payPassword(s, r);
            case FORGET_LOGIN_PWD_SEND_MSG: {
                String phone = r.s("phoneno");
                if (!s.byPhone.containsKey(phone)) return r.ok("201", "该手机号未注册");
                s.sendSms("forget", phone);
                return r.ok("200", "短信验证码已发送").put("uuid", s.pend("F", s.byPhone.get(phone).no, phone, null, "sent"));
            }
            case FORGET_LOGIN_PWD_VALIDATE_MSG: {
                Store.Pending t = ticket(s, r, "sent");
                if (t == null) return r.ok("202", "请先获取短信验证码");
                if (!s.checkSms("forget", t.phone, r.s("code"))) return r.ok("203", "短信验证码错误或已失效");
                s.pending.remove(r.s("uuid"));
                // a real-named member proves its name and ID card (1527) before the reset
                Store.Member m = s.byNo.get(t.member);
                return r.ok("200", "验证成功").put("flag", m.certId == null ? "0" : "1").put("memberNo", m.no)
                        .put("uuid", s.pend("F", m.no, m.phone, null, m.certId == null ? "reset" : "idcheck"));
            }
            case FORGET_LOGIN_PWD_VALIDATE_IDCARD: {
                Store.Pending t = ticket(s, r, "idcheck");
                if (t == null) return r.ok("202", "验证已失效，请重新获取短信验证码");
                Store.Member m = s.byNo.get(t.member);
                if (!r.s("globalname").equals(m.name) || !r.s("globalid").equalsIgnoreCase(m.certId)) {
                    return r.ok("204", "姓名或身份证号码不正确");
                }
                s.pending.remove(r.s("uuid"));
                return r.ok("200", "验证成功").put("memberNo", m.no).put("uuid", s.pend("F", m.no, m.phone, null, "reset"));
            }
            case FORGET_LOGIN_PWD_RESET: {
                Store.Pending t = s.pending.get(r.s("uuid"));
                if (t == null || !"reset".equals(t.stage) || !t.member.equals(r.s("memberNo"))) {
                    return r.ok("202", "验证已失效，请重新获取短信验证码");
                }
                String pwd = s.password(r.s("keyid"), r.s("password"));
                if (pwd == null || !pwd.equals(s.password(r.s("keyid"), r.s("passreword")))) {
                    return r.ok("205", "密码输入有误，请重新输入");
                }
                if (pwd.length() < 8 || pwd.length() > 16) return r.ok("206", "登录密码须由8-16位数字、字母或符号混合组成。");
                s.pending.remove(r.s("uuid"));
                s.byNo.get(t.member).pwdMd5 = Store.md5Hex(pwd);
                return r.ok("200", "重置成功");
            }
            default: return null;
        }
    }

    /** the forget-password ticket under uuid when it is at stage and for phoneno, else null */
    private static Store.Pending ticket(Store s, Backend.Req r, String stage) {
        Store.Pending t = s.pending.get(r.s("uuid"));
        return t == null || !stage.equals(t.stage) || !t.phone.equals(r.s("phoneno")) ? null : t;
    }

    private static JSONObject login(Store s, Backend.Req r) throws JSONException {
        JSONObject member = r.body.optJSONObject("member");
        Store.Member m = member == null ? null : s.byPhone.get(member.optString("phoneNo"));
        if (m == null) return r.ok("1001", "该手机号未注册");
        String pwd = s.password(r.s("keyId"), member.optString("loginPwd"));
        if (pwd == null) return r.ok("1003", "密码输入有误，请重新输入");
        if (!Store.md5Hex(pwd).equals(m.pwdMd5)) return r.ok("1002", "登录密码错误");
        JSONObject out = r.ok("0000", "登录成功").put("memberno", m.no).put("tokenstr", s.newToken(m));
        if (m.certId != null) out.put("authInfo", new JSONObject().put("documentname", m.name).put("userid", m.userId));
        return out;
    }

    /** 310: typeName "0" sends a register code (given back as phoneCode), "1" checks it */
    private static JSONObject smsCode(Store s, Backend.Req r) throws JSONException {
        String phone = r.s("phoneNo");
        if (!phone.matches("1\\d{10}")) return r.ok("1008", "请输入正确的手机号");
        if (s.byPhone.containsKey(phone)) return r.ok("1004", "该手机号已注册，请直接登录");
        if ("0".equals(r.s("typeName"))) return r.ok("0000", "短信验证码已发送").put("phoneCode", s.sendSms("register", phone));
        if (!"1".equals(r.s("typeName"))) return r.ok("1009", "不支持的短信类型");
        if (!s.checkSms("register", phone, r.s("phoneCode"))) return r.ok("1005", "短信验证码错误或已失效");
        s.verified.put(phone, true);
        return r.ok("0000", "验证成功");
    }

    private static JSONObject register(Store s, Backend.Req r) throws JSONException {
        JSONObject member = r.body.optJSONObject("member");
        String phone = member == null ? "" : member.optString("phoneNo");
        if (s.byPhone.containsKey(phone)) return r.ok("1004", "该手机号已注册，请直接登录");
        if (!s.verified.containsKey(phone)) return r.ok("1006", "请先完成短信验证");
        String pwd = s.password(r.s("keystr"), member.optString("loginPwd"));
        if (pwd == null) return r.ok("1003", "密码输入有误，请重新输入");
        if (pwd.length() < 8 || pwd.length() > 16) return r.ok("1007", "登录密码须由8-16位数字、字母或符号混合组成。");
        s.verified.remove(phone);
        Store.Member m = s.addMember(phone, Store.md5Hex(pwd));
        return r.ok("0000", "注册成功").put("tokenstr", s.newToken(m))
                .put("member", new JSONObject().put("memberNo", m.no).put("user_id", m.userId).put("phoneNo", phone));
    }

    /**
     * 409: a valid ID number, not expired, not real-named by another member, and the person of
     * every order the host opened for this phone; "0010" when the member already holds these data.
     */
    private static JSONObject realName(Store s, Backend.Req r) throws JSONException {
        Store.Member m = s.authed(r.s("memberNo"), r.head.optString("authcode"));
        if (m == null) return r.ok("0401", "登录已失效，请重新登录");
        String name = r.s("documentname").trim(), id = r.s("documentid").trim().toUpperCase();
        if (name.isEmpty() || !id.matches("\\d{17}[\\dX]")) return r.ok("2001", "请输入正确的姓名和身份证号码");
        if (expired(r.s("expiryDate"))) return r.ok("2002", "身份证已过期");
        if (m.certId != null) {
            return m.certId.equals(id) && m.name.equals(name) ? r.ok("0010", "已实名认证") : r.ok("2003", "您已实名认证，证件信息不一致");
        }
        for (Store.Member o : s.byNo.values()) {
            if (id.equals(o.certId)) return r.ok("2004", "该证件已被其他用户实名认证");
        }
        for (Store.Application a : s.apps.values()) {
            if (a.phone.equals(m.phone) && !a.certId.isEmpty() && (!a.certId.equalsIgnoreCase(id) || !a.name.equals(name))) {
                return r.ok("2005", "证件信息与申请信息不一致");
            }
        }
        m.name = name;
        m.certId = id;
        m.certExpiry = r.s("expiryDate");
        // edited scanned data sends the account opening to manual review (303 answers "0099")
        m.review = "1".equals(r.s("isChange")) || "1".equals(r.s("isUpdDocumentId"));
        return r.ok("0000", "实名认证成功");
    }

    /** true when date (yyyy.MM.dd, yyyy/MM/dd, ...) lies before today; "长期" and "" never expire */
    static boolean expired(String date) {
        String d = date.replaceAll("\\D", "");
        return d.length() == 8 && d.compareTo(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)) < 0;
    }

    /**
     * fileUpload.cn (plain JSON answer): the ID card front, back and face photo (file1..3) of a
     * real-named member; gives the tokenU that setting the payment password needs.
     */
    static JSONObject faceUpload(Store s, Map<String, Backend.Part> parts) throws JSONException {
        JSONObject out = new JSONObject();
        Store.Member m = s.authed(text(parts, "memberNo"), text(parts, "token"));
        if (m == null) return out.put("retcode", "0401").put("retshow", "登录已失效，请重新登录");
        if (m.certId == null) return out.put("retcode", "2006").put("retshow", "请先完成身份证信息认证");
        for (String f : new String[]{"file1", "file2", "file3"}) {
            Backend.Part p = parts.get(f);
            if (p == null || p.data.length == 0) return out.put("retcode", "2007").put("retshow", "照片上传不完整，请重试");
        }
        for (String f : new String[]{"file1", "file2", "file3"}) s.keepFile(m.no, f, parts.get(f));
        m.faceChecked = true;
        return out.put("retcode", "0000").put("retshow", "上传成功").put("tokenU", s.newPayToken(m));
    }

    private static String text(Map<String, Backend.Part> parts, String name) {
        return parts.containsKey(name) ? parts.get(name).text() : "";
    }

    /**
     * 1100: needs the tokenU from the photo upload (or the last answer); a used or stale one gets
     * "UPM_0313" with a fresh tokenU, so the screen submits again. Every answer carries a new tokenU.
     */
    private static JSONObject payPassword(Store s, Backend.Req r) throws JSONException {
        Store.Member m = s.authed(r.s("memberNo"), r.head.optString("authcode"));
        if (m == null) return r.ok("0401", "登录已失效，请重新登录");
        if (!m.faceChecked) return r.ok("UPM_0301", "请先完成实名认证");
        boolean tokenOk = s.usePayToken(m, r.s("tokenU"));
        String next = s.newPayToken(m);
        if (!tokenOk) return r.ok("UPM_0313", "请再次重新提交").put("tokenU", next);
        String pwd = s.password(r.s("paykeyId"), r.s("payPwd"));
        if (pwd == null || !pwd.matches("\\d{6}")) return r.ok("UPM_0302", "支付密码须为6位数字").put("tokenU", next);
        m.payPwdMd5 = Store.md5Hex(pwd);
        return r.ok("0000", "设置成功").put("tokenU", next);
    }
}
