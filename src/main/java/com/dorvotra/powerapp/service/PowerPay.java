package com.dorvotra.powerapp.service;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lanrifen.ecpaysdk.utils.LanriFenTask;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;

public class PowerPay extends BaseService {
    @JavascriptInterface
    public void setDebug(boolean isDebug){
        LanriFenTask.getInstance().setDebug(isDebug);
    }

    @JavascriptInterface
    public void openSettleList(int activityKey, String sadicn, String stpId, String pdpcd) {
        Log.e("POWER_PAY", sadicn + "/" + stpId + "/" + pdpcd);
        WindowActivity activity = (WindowActivity) getActivity(activityKey);
        LanriFenTask.getInstance().openSettleList(activity, sadicn, stpId, pdpcd);
    }

    @JavascriptInterface
    public void openSettleRecord(int activityKey, String sadicn, String stpId, String pdpcd) {
        Log.e("POWER_PAY", sadicn + "/" + stpId + "/" + pdpcd);
        WindowActivity activity = (WindowActivity) getActivity(activityKey);
        LanriFenTask.getInstance().openSettleRecord(activity, sadicn, stpId, pdpcd);
    }

    @JavascriptInterface
    public void openBankManager(int activityKey, String sadicn, String stpId, String pdpcd) {
        Log.e("POWER_PAY", sadicn + "/" + stpId + "/" + pdpcd);
        WindowActivity activity = (WindowActivity) getActivity(activityKey);
        LanriFenTask.getInstance().openBankManager(activity, sadicn, stpId, pdpcd);
    }

    @JavascriptInterface
    public void dealMessage(int activityKey, String ybstr, String sadicn, String stpId, String pdpcd) {
        Log.e("POWER_PAY", ybstr + "/" + sadicn + "/" + stpId + "/" + pdpcd);
        WindowActivity activity = (WindowActivity) getActivity(activityKey);
        LanriFenTask.getInstance().dealMessage(activity, ybstr, sadicn, stpId, pdpcd);
    }
}
