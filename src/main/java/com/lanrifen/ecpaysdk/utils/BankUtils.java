/*
 * Lazily created single instance that maps three bank codes to icon holders, filled once in the
 * constructor.
 */
package com.lanrifen.ecpaysdk.utils;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.BankSrc;

import java.util.HashMap;
import java.util.Map;

/** Icons of the known bank codes. */
public class BankUtils {
    static BankUtils instance;
    final Map<String, BankSrc> banks = new HashMap<>();

    BankUtils() {
        banks.put("ICBC", new BankSrc(R.drawable.m_pay_bank_icbc));
        banks.put("CCB", new BankSrc(R.drawable.m_pay_bank_ccb));
        banks.put("ABC", new BankSrc(R.drawable.m_pay_bank_abc));
    }

    public static BankUtils getInstance() {
        if (instance == null) instance = new BankUtils();
        return instance;
    }

    /** null for an unknown code */
    public BankSrc getBankSrc(String bankCode) {
        // The lookup is exact and case-sensitive, so "icbc" returns null like any code not put in
        // the constructor.
        return banks.get(bankCode);
    }
}
