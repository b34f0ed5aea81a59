/*
 * Holds the app ID string as a constant for the WeChat code in this package.
 */
package com.dorvotra.qhyibaoapp.wxapi;

public class WXConstants {
    //appId
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
