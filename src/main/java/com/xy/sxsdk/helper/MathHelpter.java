package com.xy.sxsdk.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on amounts given as text.
 */
public class MathHelpter {

    /**
     * dividend / divisor rounded half-up to scale places, e.g. ("12000", "12", 2) -> "1000.00";
     * throws on text that is not a number or a zero divisor.
     */
    public static String div(String dividend, String divisor, int scale) {
        return new BigDecimal(dividend.trim()).divide(new BigDecimal(divisor.trim()), scale, RoundingMode.HALF_UP).toPlainString();
    }
}
