/*
 * Holds process-wide mutable static settings shared across the SDK. These are a base URL from
 * which every endpoint getter builds an absolute address, the AES IV and key read by AesCipher's
 * no-argument constructor, and per-session strings. It also has lookups that turn repayment,
 * purchase-purpose and card-type codes into Chinese labels. Nothing here is synchronized, and any
 * assignment is seen by every later caller.
 */
package com.xy.sxsdk.config;

public class ApiConfig {
    public static String sdkConfig = "T1pkdDF1OFJkanVvbGl2RGpUa2cyaHh5R0ZXTHdZYysyaDVkTk5reVhucDhTVU1adVFIM2h5UW5va0hHZkJvTXpOQjNCM2gxTzR6WXZ1cDFkcnhlSEI2S0RJMWZ0WU5RTDQ1bG80eXNkNnd6VmswQzZrbTFhRmJVNTFPYzVLWHV6MXQzZ1krbEcvbGJreU93SEFZZm1sWDhxRngzNjlGbzlaam03NGZjd0c4PXsiaWQiOjAsInR5cGUiOiJwcm9kdWN0IiwicGFja2FnZSI6WyJjb20uc2hpbmVyYXkuY2xpZW50Il0sImFwcGx5bmFtZSI6WyJ4eXJ6a2hiIl0sInBsYXRmb3JtIjoyfQ==";
    public static String sdkKey = "MDQxODEwbm9kZXZpY2Vjd2F1dGhvcml6Zb3n5+bj5ufq3+bg5efm5eb/5+bj4Obg5Yjm5uvl5ubrkeXm5uvl5uai6+Xm5uvl5uTm6+Xm5uDmq+fn6+fr5+vX5+Dn6+fr5/7r5+bn5ufm/+M=";

    /**
     * Each getter below appends a relative path straight onto this value, so it must end with a
     * slash, and changing it redirects all later requests.
     */
    public static String baseUrl = "https://www.api-host.example/";

    /**
     * No default value: AesCipher() calls getBytes() on both fields, so they must be assigned
     * before that constructor runs or it throws NullPointerException.
     */
    public static String aesIv;
    public static String aesKey;

    /**
     * Session fields start as empty strings rather than null, so callers can concatenate or
     * compare them without null checks.
     */
    public static String sessionToken = "";
    public static String sessionUserId = "";
    public static String sessionOrderId = "";
    public static String sessionChannel = "";
    public static String sessionExtra = "";

    public static String getCommonApiUrl() {
        return baseUrl + "wscommon/ESB/UXUNDBF/UXUNCOMMONFRONT/common";
    }

    public static String getLoanFileUploadUrl() {
        return baseUrl + "epaycust/loanFileUpload.cn";
    }

    public static String getFileUploadUrl() {
        return baseUrl + "epaycust/fileUpload.cn";
    }

    public static String getRegisterProtocolUrl() {
        return baseUrl + "emallapp/mbRegister/protocol.jsp";
    }

    public static String getChangeBagProtocolUrl() {
        return baseUrl + "emallapp/lqb/changebag-mprotocol.do";
    }

    public static String getRelProtocolUrl() {
        return baseUrl + "emallapp/pages/agreement/relprotocol.jsp";
    }

    public static String getCardLimitUrl() {
        return baseUrl + "emallapp/cardlimit/cardlimitQueryAll.do";
    }

    public static String getLoanCardLimitUrl() {
        return baseUrl + "emallapp/comloan/cardlimitQueryAllloan.do";
    }

    /**
     * The four agreement getters differ only in the agreementType query value, 0 to 3.
     */
    public static String getAgreementUrlType0() {
        return baseUrl + "emallapp/comloan/queryAgreementSdk.do?agreementType=0";
    }

    public static String getAgreementUrlType1() {
        return baseUrl + "emallapp/comloan/queryAgreementSdk.do?agreementType=1";
    }

    public static String getAgreementUrlType2() {
        return baseUrl + "emallapp/comloan/queryAgreementSdk.do?agreementType=2";
    }

    public static String getAgreementUrlType3() {
        return baseUrl + "emallapp/comloan/queryAgreementSdk.do?agreementType=3";
    }

    /**
     * Each comparison calls equals on the constant, so a null type is handled and returned as
     * null; any unknown code passes through unchanged, e.g. "RPT-02" gives 等额本金 and "RPT-99" gives
     * "RPT-99".
     */
    public static String repaymentTypeName(String type) {
        return "RPT-01".equals(type) ? "等额本息"
                : "RPT-02".equals(type) ? "等额本金"
                : "RPT-03".equals(type) ? "一次还本息"
                : "RPT-04".equals(type) ? "按期付息一次还本"
                : "RPT-05".equals(type) ? "等额递增/递减"
                : "RPT-06".equals(type) ? "等比递增/递减"
                : "RPT-15".equals(type) ? "放款一次性收息"
                : type;
    }

    /**
     * Codes must be two-digit strings: "01" maps to 购车, but "1" matches nothing and is returned as
     * is.
     */
    public static String purchaseTypeName(String type) {
        return "01".equals(type) ? "购车"
                : "02".equals(type) ? "购置大额耐用商品"
                : "03".equals(type) ? "家庭住房装修"
                : "04".equals(type) ? "教育培训"
                : "05".equals(type) ? "健康医疗"
                : "06".equals(type) ? "休闲旅游"
                : "07".equals(type) ? "其它消费"
                : "08".equals(type) ? "购买艺术品"
                : "09".equals(type) ? "租赁费用"
                : type;
    }

    /**
     * Same pass-through rule: codes other than "1", "2" and "3" come back unchanged.
     */
    public static String loanTypeName(String type) {
        return "1".equals(type) ? "借记卡"
                : "2".equals(type) ? "信用卡"
                : "3".equals(type) ? "准贷记卡"
                : type;
    }

    /**
     * Resets four of the five session fields; sessionChannel is not touched here and keeps its
     * value across calls.
     */
    public static void clearSessionFields() {
        sessionToken = "";
        sessionUserId = "";
        sessionOrderId = "";
        sessionExtra = "";
    }
}
