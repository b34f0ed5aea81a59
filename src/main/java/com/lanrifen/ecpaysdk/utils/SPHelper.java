/*
 * Static SharedPreferences wrapper; init must run first, because set and get use the field it
 * assigns.
 */
package com.lanrifen.ecpaysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the id of the card chosen for paying. */
public class SPHelper {
    static SharedPreferences sp;

    public static void init(Context context) {
        // The application context keeps the preferences from holding an activity.
        sp = context.getApplicationContext().getSharedPreferences("m_pay", Context.MODE_PRIVATE);
    }

    public static void setPayBankId(String id) {
        sp.edit().putString("payBankId", id).apply();
    }

    public static String getPayBankId() {
        return sp.getString("payBankId", null);
    }
}
