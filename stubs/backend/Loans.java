/* Stand-in for the SDK's backend, a server that can't be had (see Backend.java). */
package backend;

import com.xy.sxsdk.net.ServiceCodeEnum;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start (1511) and loan orders, keyed by channel_seq_no (1501 ID check, loanFileUpload.cn +
 * 1502 face, 1505 info, 1503 apply, 1504 result, 1506 sign / 1507 query the contract).
 * <p>
 * Start rules (1511), in this order:
 * mobiletelephone not a mobile number, channel_no or channel_seq_no missing, the order number used
 * for another phone, or request_type "101"/"0000" without certid and customername -> statusCode
 * "400"; unknown phone -> "202" register; not real-named (409) -> "203" login then real-name; no
 * account opened (first card bound by 302/303) -> "204" login then open account; certid/customername
 * not the member's real-name data -> "301"; request_type "101" loan apply, "0000" limit raise, "102"
 * loan state, "401" change repay card -> that code; none -> "201" login; any other -> "300".
 * The order keeps the params; apply_amt, trem_mouth, repay_mode, loan_purpose_code may come with
 * them, else the channel's standard product (10000, 12 months, RPT-01, 07).
 * Apply (1503) decides at once: age 18-60 by the ID number and amount up to 200000 pass ("010",
 * "020" for a limit raise), else "030". A contract over 50000 goes to manual review ("025"), else
 * it is signed ("040").
 */
final class Loans {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    static JSONObject answer(Store s, Backend.Req r) throws JSONException {
        if (r.svc == ServiceCodeEnum.START_MAIN) return start(s, r);
        Store.Application a = s.app(r);
        switch (r.svc) {
            case CHECK_IDCARD: {
                if (a == null) return r.refuse("400", "未查询到申请信息");
                if (!same(a, r.s("cardno"), r.s("username"))) return r.refuse("400", "身份信息与申请信息不一致");
                a.ocrOk = true;
                return r.ok("000000", "核查通过");
            }
            case FATH_AUTH: {
                if (a == null || !a.ocrOk) return r.refuse("400", "请先完成身份核查");
                if (!same(a, r.s("cardno"), r.s("username"))) return r.refuse("400", "身份信息与申请信息不一致");
                // the three photos this order uploaded to loanFileUpload.cn
                JSONArray imgs = r.body.optJSONArray("listImg");
                boolean ok = imgs != null && imgs.length() == 3;
                for (int i = 0; ok && i < 3; i++) {
                    ok = imgs.optString(i).startsWith("/upload/" + a.seq + "/") && s.files.containsKey(imgs.optString(i));
                }
                if (!ok) return r.refuse("400", "人脸识别未通过，请重新拍摄");
                a.faceOk = true;
                return r.ok("000000", "人脸识别通过");
            }
            case APPLY_LOAN_INFO: {
                if (a == null || !r.s("certid").equalsIgnoreCase(a.certId)) return r.ok("100001", "未查询到申请信息");
                if (a.start == null) {
                    LocalDate today = LocalDate.now();
                    a.start = today.format(DAY);
                    a.end = today.plusMonths(number(a.term)).format(DAY);
                }
                return r.ok("000000", "查询成功").put("customer_name", a.name).put("certid", a.certId)
                        .put("start_date", a.start).put("end_date", a.end).put("apply_amt", a.amount)
                        .put("trem_mouth", a.term).put("repay_mode", a.mode).put("loan_purpose_code", a.purpose);
            }
            case COMMIT_APPLY_LOAN: {
                if (a == null || !r.s("global_id").equalsIgnoreCase(a.certId)) return r.ok("100001", "未查询到申请信息");
                if (!a.faceOk) return r.ok("100003", "请先完成人脸识别");
                if (Members.expired(r.s("idcard_enddate"))) return r.ok("100004", "身份证已过期");
                if (!a.status.isEmpty()) return r.ok("100005", "该订单已提交申请");
                long amount = number(a.amount);
                int age = age(a.certId);
                boolean pass = age >= 18 && age <= 60 && amount > 0 && amount <= 200000;
                boolean raise = "0000".equals(a.type);
                a.status = pass ? (raise ? "020" : "010") : "030";
                a.result = pass ? (raise ? "提额成功" : "审批通过") : "很抱歉，您的申请未通过审核";
                return r.ok("000000", "申请已提交");
            }
            case CHECK_APPLY_LOAN_RESULT: {
                if (a == null || a.status.isEmpty()) return r.ok("100006", "未查询到申请记录");
                return r.ok("000000", "查询成功").put("order_status", a.status).put("result_msg", a.result);
            }
            case SIGN_CONTRACT: return sign(s, r, a);
            case CHECK_SIGN_CONTRACT: {
                if (a == null || a.contract.isEmpty()) return r.ok("100006", "未查询到合同");
                return r.ok("000000", "040".equals(a.contract) ? "合同签订成功" : "合同签订处理中").put("order_status", a.contract);
            }
            default: return null;
        }
    }

    private static JSONObject start(Store s, Backend.Req r) throws JSONException {
        String phone = r.s("mobiletelephone"), seq = r.s("channel_seq_no"), type = r.s("request_type");
        String certId = r.s("certid").trim().toUpperCase(), name = r.s("customername").trim();
        boolean loan = "101".equals(type) || "0000".equals(type);
        if (!phone.matches("1\\d{10}") || r.s("channel_no").isEmpty() || seq.isEmpty()) return r.refuse("400", "启动参数有误");
        if (loan && (certId.isEmpty() || name.isEmpty())) return r.refuse("400", "缺少申请人身份信息");
        Store.Application a = s.apps.get(seq);
        if (a != null && !a.phone.equals(phone)) return r.refuse("400", "渠道流水号已被使用");
        if (a == null) {
            a = new Store.Application();
            a.seq = seq;
            a.phone = phone;
            s.apps.put(seq, a);
        }
        a.channel = r.s("channel_no");
        if (loan) a.type = type;
        if (!certId.isEmpty()) a.certId = certId;
        if (!name.isEmpty()) a.name = name;
        a.amount = or(r.s("apply_amt"), a.amount);
        a.term = or(r.s("trem_mouth"), a.term);
        a.mode = or(r.s("repay_mode"), a.mode);
        a.purpose = or(r.s("loan_purpose_code"), a.purpose);

        Store.Member m = s.byPhone.get(phone);
        if (m == null) return r.ok("202", "请先注册");
        if (m.certId == null) return r.ok("203", "请先完成实名认证");
        if (!m.accountOpened) return r.ok("204", "请先开户");
        if (!certId.isEmpty() && !certId.equals(m.certId) || !name.isEmpty() && !name.equals(m.name)) {
            return r.ok("301", "申请人信息与实名信息不一致");
        }
        if (loan || "102".equals(type) || "401".equals(type)) return r.ok(type, "成功");
        return type.isEmpty() ? r.ok("201", "请登录") : r.ok("300", "不支持的请求类型");
    }

    /** 1506: the contract of this order as 1505 gave it, after the face check, with a signed repay card */
    private static JSONObject sign(Store s, Backend.Req r, Store.Application a) throws JSONException {
        if (a == null || !r.s("globalid").equalsIgnoreCase(a.certId)) return r.ok("100001", "未查询到申请信息");
        if (!a.faceOk) return r.ok("100003", "请先完成人脸识别");
        if (a.start == null || !a.start.equals(r.s("cont_startdate")) || !a.end.equals(r.s("cont_enddate"))
                || number(r.s("contract_amt")) != number(a.amount)) {
            return r.ok("100007", "合同信息有误，请重新查询");
        }
        Store.Member m = s.who(r);
        Store.Card card = m == null || m.repayCard == null ? null : m.cards.get(m.repayCard);
        if (card == null || !card.signed) return r.ok("100008", "请先设置已签约的还款银行卡");
        if ("030".equals(a.status)) return r.ok("000000", "您的申请未通过审核，无法签订合同").put("order_status", a.status);
        if (!a.contract.isEmpty()) return r.ok("100009", "合同已签订");
        a.contract = number(a.amount) > 50000 ? "025" : "040";
        return r.ok("000000", "040".equals(a.contract) ? "合同签订成功" : "合同已提交人工审核").put("order_status", a.contract);
    }

    /**
     * loanFileUpload.cn (plain JSON answer): the ID card front, back and face photo (parts 1..3) of
     * an order; imgPath lists where they are kept, for 1502.
     */
    static JSONObject upload(Store s, Map<String, Backend.Part> parts) throws JSONException {
        JSONObject out = new JSONObject();
        Backend.Part seq = parts.get("channel_seq_no");
        Store.Application a = seq == null ? null : s.apps.get(seq.text());
        if (a == null) return out.put("ret_code", "9001").put("ret_msg", "未查询到申请信息");
        for (String n : new String[]{"1", "2", "3"}) {
            if (parts.get(n) == null || parts.get(n).data.length == 0) return out.put("ret_code", "9002").put("ret_msg", "照片上传不完整，请重试");
        }
        JSONArray paths = new JSONArray();
        for (String n : new String[]{"1", "2", "3"}) paths.put(s.keepFile(a.seq, n, parts.get(n)));
        return out.put("ret_code", "0000").put("ret_msg", "上传成功").put("imgPath", paths);
    }

    private static boolean same(Store.Application a, String certId, String name) {
        return !a.certId.isEmpty() && a.certId.equalsIgnoreCase(certId.trim()) && a.name.equals(name.trim());
    }

    /** the age in years by the birth date in an 18-digit ID number, -1 when it has none */
    private static int age(String certId) {
        try {
            LocalDate birth = LocalDate.parse(certId.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    /** a whole number from text such as "12000" or "12000.00", 0 when it is none */
    private static long number(String text) {
        try {
            return Math.round(Double.parseDouble(text));
        } catch (Exception e) {
            return 0;
        }
    }

    private static String or(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }
}
