package com.lanrifen.ecpaysdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class YHDateUtils {
    /** Re-formats a date string from one pattern to another; "" when it does not match. */
    public static String dateStrFormatChange(String date, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.CHINA).format(new SimpleDateFormat(from, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return "";
        }
    }
}
