/*
 * Entry point to the SDK screens. Each public open method, and dealMessage once it finds an order
 * id, stores the three user values in UrlConstant and then starts an activity, so the new screen's
 * requests carry them. The settle list and settle record screens share one activity and differ
 * only by the "type" extra, 0 or 1. dealMessage reads payOrdId from a JSON message and passes it
 * to the cashier screen as the "payOrderId" extra; without an id it shows a hint and opens
 * nothing.
 */
package com.lanrifen.ecpaysdk.utils;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.lanrifen.ecpaysdk.activity.BankListActivity;
import com.lanrifen.ecpaysdk.activity.CashierActivity;
import com.lanrifen.ecpaysdk.activity.SettleListActivity;
import com.lanrifen.ecpaysdk.net.NetRequest;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.weight.ToastUtils;

/**
 * SDK 入口：记下用户参数并打开对应页面
 */
public class LanriFenTask {
    private static final LanriFenTask INSTANCE = new LanriFenTask();

    public static LanriFenTask getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean isDebug) {
        NetRequest.setDebug(isDebug);
    }

    public void openBankManager(Activity activity, String sadicn, String stpId, String pdpcd) {
        open(activity, new Intent(activity, BankListActivity.class), sadicn, stpId, pdpcd);
    }

    public void openSettleList(Activity activity, String sadicn, String stpId, String pdpcd) {
        open(activity, new Intent(activity, SettleListActivity.class).putExtra("type", 0), sadicn, stpId, pdpcd);
    }

    public void openSettleRecord(Activity activity, String sadicn, String stpId, String pdpcd) {
        open(activity, new Intent(activity, SettleListActivity.class).putExtra("type", 1), sadicn, stpId, pdpcd);
    }

    /**
     * ybstr 为页面收到的待支付消息（JSON，含 payOrdId）
     */
    public void dealMessage(final Activity activity, String ybstr, String sadicn, String stpId, String pdpcd) {
        String payOrdId = null;
        try {
            // A null, non-JSON or non-object message fails here and leaves payOrdId null, as does
            // a message missing the field.
            payOrdId = JSON.parseObject(ybstr).getString("payOrdId");
        } catch (Exception e) {
            // 非 JSON 消息按无订单处理
        }
        if (StringUtil.isEmpty(payOrdId)) {
            // JavascriptInterface 调用不在主线程，提示须回到主线程
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showHint(activity, "未找到待支付订单");
                }
            });
            return;
        }
        open(activity, new Intent(activity, CashierActivity.class).putExtra("payOrderId", payOrdId), sadicn, stpId, pdpcd);
    }

    private void open(Activity activity, Intent intent, String sadicn, String stpId, String pdpcd) {
        // Runs before startActivity so the opened screen already sees the user values.
        UrlConstant.setUser(sadicn, stpId, pdpcd);
        activity.startActivity(intent);
    }
}
