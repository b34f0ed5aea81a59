/*
 * Holds the server base URL and the user values, which setUser stores statically and getCommonMap
 * copies into a fresh sorted map for each request.
 */
package com.lanrifen.ecpaysdk.net;

import java.util.TreeMap;

public class UrlConstant {
    public static String URL_PAY = System.getProperty("ecpay.server", "http://127.0.0.1:8090/");
    /**
     * Copied once at class load, so later changes to URL_PAY do not reach it.
     */
    public static String URL_BANK = URL_PAY;
    static String sadicn, stpId, pdpcd;

    /** The user the SDK was opened with; every request carries these. */
    public static void setUser(String sadicn, String stpId, String pdpcd) {
        UrlConstant.sadicn = sadicn;
        UrlConstant.stpId = stpId;
        UrlConstant.pdpcd = pdpcd;
    }

    public static TreeMap<String, String> getCommonMap() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("sadicn", sadicn);
        map.put("stpId", stpId);
        map.put("pdpcd", pdpcd);
        return map;
    }
}
