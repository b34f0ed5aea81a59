/*
 * Rounds half up to two decimals, so "10.005" gives "10.01"; non-numeric input throws
 * NumberFormatException.
 */
package com.lanrifen.ecpaysdk.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AmountUtil {
    /** "10.5" -> "10.50" */
    public static String getFormatAmount(String amount) {
        return new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
