/* Stand-in for the SDK's backend, a server that can't be had (see Backend.java). */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bank cards. Card BINs (301, 1540), opening the account by binding the first card (302 SMS, 303
 * code: the card is signed), repay cards of a member (1520 list, 1541/1542 add an unsigned card,
 * 1518/1519 sign it, 1512 choose, 1514/1515 change).
 * New-style calls find the member by its session token, else by the phone of the host's order.
 */
final class Cards {

    /**
     * BIN prefix, bank, card kind (1 debit, 2 credit, 3 semi-credit; ApiConfig.loanTypeName); the
     * bank card recogniser's BINs are all here, so a scanned card is known too.
     */
    static final String[][] BINS = {
            {"622202", "工商银行", "1"},
            {"621700", "建设银行", "1"},
            {"622848", "农业银行", "1"},
            {"621661", "中国银行", "1"},
            {"622262", "交通银行", "1"},
            {"622588", "招商银行", "1"},
            {"625330", "交通银行", "3"},
    };

    /** a new card for a 16-19 digit number with a known BIN, else null */
    static Store.Card card(String no) {
        if (no == null || !no.matches("\\d{16,19}")) return null;
        for (String[] bin : BINS) {
            if (!no.startsWith(bin[0])) continue;
            Store.Card c = new Store.Card();
            c.no = no;
            c.bank = bin[1];
            c.kind = bin[2];
            return c;
        }
        return null;
    }

    static JSONObject answer(Store s, Backend.Req r) throws JSONException {
        switch (r.svc) {
            case QUERY_CARDBIN: {
                Store.Member m = s.authed(r.s("memberno"), r.head.optString("authcode"));
                if (m == null) return r.ok("0401", "登录已失效，请重新登录");
                Store.Card c = card(r.s("cardNo"));
                if (c == null) return r.ok("3001", "暂不支持该银行卡");
                // flag: this card opens the account (bank-side real-name check, debit cards)
                return r.ok("0000", "查询成功").put("resultmsg", "000").put("flag", m.accountOpened ? "0" : "1")
                        .put("auth", "1").put("channel", "1".equals(c.kind) ? "1" : "2")
                        .put("pcImgUrl", "").put("memo", c.bank).put("cardKind", c.kind);
            }
            case BINDCARD_SEND_MSG: return bindSend(s, r);
            case BINDCARD_CHECK_MSG: return bindCheck(s, r);
            case QUERY_CARDLIST: {
                Store.Member m = s.who(r);
                if (m == null) return r.ok("0401", "请先登录");
                JSONArray list = new JSONArray();
                for (Store.Card c : m.cards.values()) list.put(json(m, c));
                return r.ok("0000", "查询成功").put("memberCardInfos", list);
            }
            case QUERY_CARDBIN_1: {
                Store.Card c = card(r.s("cardNo"));
                String error = repayCardError(s.who(r), c);
                return error != null ? r.ok("1001", error)
                        : r.ok("0000", "查询成功").put("imgUrl", "").put("bankName", c.bank).put("cardKind", c.kind);
            }
            case ADD_REPAY_BANK_SEND_MSG: {
                Store.Member m = s.who(r);
                if (m == null) return r.ok("0401", "请先登录");
                String error = repayCardError(m, card(r.s("cardNo")));
                if (error != null) return r.ok("1001", error);
                String phone = r.s("phoneNo").matches("1\\d{10}") ? r.s("phoneNo") : m.phone;
                s.sendSms("addcard", phone);
                String key = s.pend("A", m.no, phone, r.s("cardNo"), "addcard");
                return r.ok("0000", "短信验证码已发送").put("token", s.pending.get(key).token).put("uuid", key);
            }
            case ADD_REPAY_BANK_CHECK_MSG: {
                Store.Member m = s.who(r);
                Store.Pending p = s.pending.get(r.s("uuid"));
                if (m == null || p == null || !"addcard".equals(p.stage) || !p.member.equals(m.no)
                        || !p.token.equals(r.s("token")) || !p.card.equals(r.s("cardno"))) {
                    return r.ok("1002", "请先获取短信验证码");
                }
                if (!s.checkSms("addcard", p.phone, r.s("code"))) return r.ok("1003", "短信验证码错误或已失效");
                s.pending.remove(r.s("uuid"));
                Store.Card c = card(p.card);
                m.cards.put(c.no, c);
                return r.ok("0000", "添加成功");
            }
            case SET_REPAY_BANK: {
                Store.Member m = s.who(r);
                Store.Card c = m == null ? null : m.cards.get(r.s("repay_account_no"));
                if (c == null) return r.ok("100001", "未找到该银行卡");
                if (!c.signed) return r.ok("666666", "该卡尚未签约，请先签约");
                m.repayCard = c.no;
                return r.ok("000000", "设置成功");
            }
            case BANK_SIGN_SEND_MSG: {
                Store.Member m = s.who(r);
                Store.Card c = m == null ? null : m.cards.get(r.s("accountNo"));
                if (c == null) return r.ok("SXF100001", "未找到该银行卡");
                if (c.signed) return r.ok("SXF100002", "该卡已签约");
                String phone = r.s("phone").matches("1\\d{10}") ? r.s("phone") : m.phone;
                s.sendSms("sign", phone);
                String key = s.pend("G", m.no, phone, c.no, "sign");
                return r.ok("SXF000000", "短信验证码已发送").put("qpid", key).put("token", s.pending.get(key).token);
            }
            case BANK_SIGN_CHECK_MSG: {
                Store.Member m = s.who(r);
                Store.Pending p = s.pending.get(r.s("qpId"));
                if (m == null || p == null || !"sign".equals(p.stage) || !p.member.equals(m.no) || !p.token.equals(r.s("token"))) {
                    return r.ok("SXF100003", "请先获取短信验证码");
                }
                if (!s.checkSms("sign", p.phone, r.s("msgCode"))) return r.ok("SXF100004", "短信验证码错误或已失效");
                s.pending.remove(r.s("qpId"));
                m.cards.get(p.card).signed = true;
                return r.ok("SXF000000", "签约成功");
            }
            case QUERY_CARDBIN_2: {
                Store.Member m = s.who(r);
                if (m == null) return r.ok("0401", "请先登录");
                JSONObject out = r.ok("0000", "查询成功");
                JSONArray others = new JSONArray();
                for (Store.Card c : m.cards.values()) {
                    if (c.no.equals(m.repayCard)) out.put("carInfo", json(m, c));
                    else others.put(json(m, c));
                }
                return out.put("cardNoBindInfo", others);
            }
            case CHANGE_REPAY_BANK: {
                Store.Member m = s.who(r);
                Store.Card c = m == null ? null : m.cards.get(r.s("accoutNo"));
                if (c == null) return r.ok("100001", "未找到该银行卡");
                if (c.no.equals(m.repayCard)) return r.ok("100002", "该卡已是当前还款卡");
                m.repayCard = c.no;
                return r.ok("0000", "变更成功");
            }
            default: return null;
        }
    }

    /** why c can't be added as a repay card of m (m may be unknown yet), or null */
    private static String repayCardError(Store.Member m, Store.Card c) {
        if (c == null) return "暂不支持该银行卡";
        if (!"1".equals(c.kind)) return "还款卡仅支持借记卡";
        return m != null && m.cards.containsKey(c.no) ? "该银行卡已绑定" : null;
    }

    /** a card as the card lists give it (RepayBank.paresRepayBank) */
    private static JSONObject json(Store.Member m, Store.Card c) throws JSONException {
        return new JSONObject().put("imgpath", "").put("accountname", m.name == null ? "" : m.name)
                .put("cardkind", c.kind).put("bankname", c.bank).put("cardno", c.no).put("signed", c.signed);
    }

    /** 302: a card of a real-named member, not bound yet; the code goes to the card's reserved phone */
    private static JSONObject bindSend(Store s, Backend.Req r) throws JSONException {
        Store.Member m = s.authed(r.s("memberno"), r.head.optString("authcode"));
        if (m == null) return r.ok("0401", "登录已失效，请重新登录");
        if (m.certId == null) return r.ok("3002", "请先完成实名认证");
        Store.Card c = card(r.s("accountno"));
        if (c == null) return r.ok("3001", "暂不支持该银行卡");
        if (m.cards.containsKey(c.no)) return r.ok("3003", "该银行卡已绑定");
        if (!"1".equals(c.kind) && (!r.s("cvn2").matches("\\d{3}") || !r.s("expired").matches("\\d{4}"))) {
            return r.ok("3004", "请输入正确的有效期和安全码");
        }
        String phone = r.s("mobile").matches("1\\d{10}") ? r.s("mobile") : m.phone;
        s.sendSms("bind", phone);
        String key = s.pend("S", m.no, phone, c.no, "bind");
        return r.ok("0000", "短信验证码已发送").put("token", s.pending.get(key).token).put("seqid", key);
    }

    /**
     * 303: binds and signs the card. The first card opens the account: retshow "0000" (= retcode,
     * opened), or "0099" when the real-name data were edited (manual review); later cards "绑卡成功".
     */
    private static JSONObject bindCheck(Store s, Backend.Req r) throws JSONException {
        Store.Member m = s.authed(r.s("memberno"), r.head.optString("authcode"));
        if (m == null) return r.ok("0401", "登录已失效，请重新登录");
        Store.Pending p = s.pending.get(r.s("seqid"));
        if (p == null || !"bind".equals(p.stage) || !p.member.equals(m.no) || !p.token.equals(r.s("token"))
                || !p.card.equals(r.s("accountno"))) {
            return r.ok("3005", "请先获取短信验证码");
        }
        if (!s.checkSms("bind", p.phone, r.s("smcode"))) return r.ok("3006", "短信验证码错误或已失效");
        s.pending.remove(r.s("seqid"));
        Store.Card c = card(p.card);
        c.signed = true;
        m.cards.put(c.no, c);
        if (m.accountOpened) return r.ok("0000", "绑卡成功");
        m.accountOpened = true;
        return r.ok("0000", m.review ? "0099" : "0000");
    }
}
