package com.xy.sxsdk.helper;

import java.util.regex.Pattern;

/**
 * Phone / card checks and masks for display.
 */
public class RegexHelper {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * 11-digit mainland mobile number starting 13-19, e.g. "13812345678"
     */
    public static boolean isMoblie(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * "13812345678" -> "138****5678"; null gives "", text shorter than 7 comes back as it is.
     */
    public static String hidePhone(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * "6222021234567890123" -> "**** **** **** 0123"; null gives "", 4 characters or fewer as is.
     */
    public static String hideBankCard(String cardNo) {
        if (cardNo == null) {
            return "";
        }
        if (cardNo.length() <= 4) {
            return cardNo;
        }
        return "**** **** **** " + cardNo.substring(cardNo.length() - 4);
    }

    /**
     * the last len characters, the whole text when shorter; null gives ""
     */
    public static String endSubstring(String text, int len) {
        if (text == null) {
            return "";
        }
        return text.length() <= len ? text : text.substring(text.length() - len);
    }

    public static boolean isContainsChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }
}
