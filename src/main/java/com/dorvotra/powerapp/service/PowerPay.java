/*
 * Forwards web page calls to the shared LanriFenTask instance, resolving the window from the
 * activity key and passing the identifiers through unchanged after logging them.
 */
package com.dorvotra.powerapp.service;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lanrifen.ecpaysdk.utils.LanriFenTask;
import com.dorvotra.powerapp.core.BaseService;

public class PowerPay extends BaseService {
    /**
     * Applies to the shared instance, so it affects every later call from any window.
     */
    @JavascriptInterface
    public void setDebug(boolean isDebug){
        LanriFenTask.getInstance().setDebug(isDebug);
    }

    @JavascriptInterface
    public void openSettleList(int activityKey, String sadicn, String stpId, String pdpcd) {
        Log.e("POWER_PAY", sadicn + "/" + stpId + "/" + pdpcd);
        LanriFenTask.getInstance().openSettleList(getActivity(activityKey), sadicn, stpId, pdpcd);
    }

    @JavascriptInterface
    public void openSettleRecord(int activityKey, String sadicn, String stpId, String pdpcd) {
        Log.e("POWER_PAY", sadicn + "/" + stpId + "/" + pdpcd);
        LanriFenTask.getInstance().openSettleRecord(getActivity(activityKey), sadicn, stpId, pdpcd);
    }

    @JavascriptInterface
    public void openBankManager(int activityKey, String sadicn, String stpId, String pdpcd) {
        Log.e("POWER_PAY", sadicn + "/" + stpId + "/" + pdpcd);
        LanriFenTask.getInstance().openBankManager(getActivity(activityKey), sadicn, stpId, pdpcd);
    }

    /**
     * Passes ybstr ahead of the same three identifiers the other methods forward.
     */
    @JavascriptInterface
    public void dealMessage(int activityKey, String ybstr, String sadicn, String stpId, String pdpcd) {
        Log.e("POWER_PAY", ybstr + "/" + sadicn + "/" + stpId + "/" + pdpcd);
        LanriFenTask.getInstance().dealMessage(getActivity(activityKey), ybstr, sadicn, stpId, pdpcd);
    }
}
