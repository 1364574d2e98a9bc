/*
 * Lists the backend services the SDK calls. Each entry holds the outer envelope key, the service
 * name placed in the message head, and a numeric code that goes to encryption and decides the
 * authcode rule.
 */
package com.xy.sxsdk.net;

public enum ServiceCodeEnum {
    /**
     * SetJsonNewHeadReqMsg never reads baseName, so an empty value has no effect there.
     */
    START_MAIN("", "sdkProContr", 1511),

    CHECK_IDCARD("", "ocr", 1501),

    FATH_AUTH("","face",1502),


    COMMIT_APPLY_LOAN("", "apply", 1503),

    CHECK_APPLY_LOAN_RESULT("", "detail", 1504),

    APPLY_LOAN_INFO("", "info", 1505),

    SIGN_CONTRACT("", "sign", 1506),

    CHECK_SIGN_CONTRACT("", "query", 1507),

    QUERY_CARDLIST("", "queryCardInfos", 1520),

    QUERY_CARDBIN_1("", "queryCard", 1540),

    ADD_REPAY_BANK_SEND_MSG("", "checkCardSendSms", 1541),

    ADD_REPAY_BANK_CHECK_MSG("", "cardbind", 1542),

    SET_REPAY_BANK("", "save", 1512),

    BANK_SIGN_SEND_MSG("", "sendSignCode", 1518),

    BANK_SIGN_CHECK_MSG("", "checkSignCode", 1519),

    QUERY_CARDBIN_2("", "cardQuery", 1514),

    CHANGE_REPAY_BANK("", "changeBind", 1515),

    FORGET_LOGIN_PWD_SEND_MSG("", "checkPhoneNo", 1525),

    FORGET_LOGIN_PWD_VALIDATE_MSG("", "checkCode", 1526),

    FORGET_LOGIN_PWD_VALIDATE_IDCARD("", "userInfoValid", 1527),

    FORGET_LOGIN_PWD_RESET("", "changepassword", 1499),

    /**
     * The head builders compare against LOGIN's code 74 to send an empty authcode, and
     * GETPASSVALUE (116) is the request getPwdyz sends.
     */
    LOGIN("memberReqMsg", "memberLoginForApp", 74), GETPASSVALUE("getPasswordKeyReqMsg", "getPasswordKeyStr",
            116),  SET_PAY_PASSWORD("setPayPwdReqMsg", "openAccountProcessSetPayPwd", 1100),

    CHECK_REGISTER("checkInfoExistReqMsg", "checkInfoExist", 198),

    OPT_MSGCODE("eCodeReqMsg", "sendCode", 310), REGISTER("mMemberReqMsg", "addMember", 200),

    CHECK_IDCARD_REALNAME("saveOCRMemberRelAuthInfoReqMsg", "saveOCRMemberRelAuthInfo", 409),

    QUERY_CARDBIN("cabinQryReqMsg", "cabinQry", 301),
    BINDCARD_SEND_MSG("checkCardAndSendMessReqMsg", "CheckCardAndSend", 302), BINDCARD_CHECK_MSG("checkCodeReqMsg",
            "checkCode", 303);

    private String baseName;

    private String serviceName;

    private int commonId;

    private ServiceCodeEnum(String baseName, String serviceName, int commonId) {
        this.baseName = baseName;
        this.serviceName = serviceName;
        this.commonId = commonId;
    }

    public String getBaseName() {
        return baseName;
    }

    /**
     * Enum constants are single shared instances, so any setter changes the value for every later
     * request in the process.
     */
    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * This code is passed to Decryptor.encrypt together with the text, and it is matched against
     * fixed codes to choose the authcode.
     */
    public int getCommonId() {
        return commonId;
    }

    public void setCommonId(int commonId) {
        this.commonId = commonId;
    }
}
