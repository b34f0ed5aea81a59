/*
 * Displays the result of a settlement order and keeps it current by querying an order-status
 * endpoint. doInitView reads the order detail, ids and flags from the launching Intent, draws any
 * detail it received with setData, and then calls getSettleResult when an order id is known. Each
 * status response may replace mSettleOrderDetail and redraw the lists, then maps the status code
 * to an icon, colour and message through setResultMsg. Status "2" makes handlerSettleResult
 * schedule another query on mHandler. mIsClearPagers decides whether leaving the screen finishes
 * only it or calls AppManager.killAllActivity.
 */
package com.lanrifen.ecpaysdk.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.SettleOrderDetailDise;
import com.lanrifen.ecpaysdk.bean.SettleOrderDetailPro;
import com.lanrifen.ecpaysdk.bean.SettleOrderDetailRxList;
import com.lanrifen.ecpaysdk.bean.SettleOrderRecordDetailPro;
import com.lanrifen.ecpaysdk.net.GenericsCallback;
import com.lanrifen.ecpaysdk.net.NetRequest;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.utils.AmountUtil;
import com.lanrifen.ecpaysdk.utils.AppManager;
import com.lanrifen.ecpaysdk.utils.DensityUtil;
import com.lanrifen.ecpaysdk.utils.YHDateUtils;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;

import java.util.TreeMap;

/**
 * Acts as its own click listener for btn_submit only; the title-bar back arrow uses a separate
 * anonymous listener with its own rule.
 */
public class SettleSuccessActivity extends NhsaBaseActivity implements View.OnClickListener {


    TextView mTvName;

    TextView mTvDept;

    TextView mTvType;

    TextView mTime;

    TextView mSettleStatus;

    TextView mTotalTv;

    TextView mSelfTv;

    TextView mFuncAmountTv;

    TextView mAccountAmountTv;

    LinearLayout mLlFei;

    LinearLayout mLlDise;

    ImageView mSettleIcon;

    /**
     * Detail drawn by setData. It starts as the Intent's PayOrderDetailPro extra and is replaced
     * by each query response that carries extData.rxDtl; nothing sets it back to null.
     */
    SettleOrderDetailPro mSettleOrderDetail;

    /**
     * Settlement serial from the SetlSn extra, sent as setlSn on every getSettleResult call;
     * getSettleDetailForSuccess does not send it.
     */
    String mSetlSn;

    /**
     * Order id used by both queries. The payOrderId extra wins, and the detail's getPayOrdId fills
     * it only when the extra is empty; while it stays empty, no query or poll is started.
     */
    String mPayOrderId;

    /**
     * When true, the success icon, text and green colour are shown before any response arrives; a
     * later status response can still overwrite them.
     */
    boolean defaultSuccess;

    /**
     * Set from the isClearPagers extra. When true, both the title back arrow and the system back
     * key call AppManager.killAllActivity instead of finishing just this screen.
     */
    boolean mIsClearPagers = false;

    /** Runs the status polls. */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // doInitView looks up its views in this layout, so the content view has to be set before
        // those findViewById calls run.
        setContentView(R.layout.m_pay_activity_settle_success);
    }

    @Override
    protected void doInitView() {
        super.doInitView();
        // The back arrow follows the same mIsClearPagers rule as onBackPressed, so both exits
        // behave alike.
        new CommonTitleBarManager.Builder(getRootView())
                .setLeftDrawable(R.drawable.title_bar_back)
                .setBackgroundColor(R.color.white)
                .setMiddlerView(TitleMiddlerViewUtil.createTextView(this, "结算结果", R.color.color_303133))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIsClearPagers) {
                            AppManager.killAllActivity();
                        } else {
                            finish();
                        }
                    }
                }).build();

        // The cast accepts a SettleOrderDetailPro or null; a missing extra leaves the field null,
        // which skips setData below.
        mSettleOrderDetail = (SettleOrderDetailPro) getIntent().getSerializableExtra("PayOrderDetailPro");
        mSetlSn = getIntent().getStringExtra("SetlSn");

        defaultSuccess = getIntent().getBooleanExtra("defaultSuccess", false);

        mPayOrderId = getIntent().getStringExtra("payOrderId");
        mIsClearPagers = getIntent().getBooleanExtra("isClearPagers", false);
        // Fallback only: for example, with no payOrderId extra but a detail whose getPayOrdId is
        // set, that id drives the status query.
        if (StringUtil.isEmpty(mPayOrderId) && mSettleOrderDetail != null) {
            mPayOrderId = mSettleOrderDetail.getPayOrdId();
        }

        findViewById(R.id.btn_submit).setOnClickListener(this);
        mTotalTv = findViewById(R.id.tv_total);
        mSettleStatus = findViewById(R.id.m_voucher_success_title);

        mSelfTv = findViewById(R.id.tv_self);
        mTime = findViewById(R.id.tv_time);
        mTvName = findViewById(R.id.tv_name);
        mTvDept = findViewById(R.id.tv_dept);

        mSettleIcon = findViewById(R.id.m_voucher_success_icon);

        mFuncAmountTv = findViewById(R.id.func_amount);
        mAccountAmountTv = findViewById(R.id.account_amount);

        mLlFei = findViewById(R.id.ll_fei);
        mLlDise = findViewById(R.id.ll_dise);
        mTvType = findViewById(R.id.tv_type);
        // An optimistic display; the status query started below runs whatever this flag says and
        // can replace it.
        if (defaultSuccess) {
            mSettleIcon.setImageResource(R.drawable.m_pay_icon_settle_success);
            mSettleStatus.setText("结算成功");
            mSettleStatus.setTextColor(getResources().getColor(R.color.color_67C23A));
        }
        if (mSettleOrderDetail != null) {
            setData();
        }

        // The first status query. Any further queries come only from status "2" replies through
        // handlerSettleResult.
        if (!StringUtil.isEmpty(mPayOrderId)) {
            getSettleResult(mPayOrderId);
        }
    }


    /**
     * Copies mSettleOrderDetail into the views. mLlDise and mLlFei are emptied first and then get
     * one row per diagnosis and item, and a null list adds no rows.
     */
    private void setData() {
        if (mSettleOrderDetail != null) {
            mLlDise.removeAllViews();
            mLlFei.removeAllViews();
            // Each amount is turned into a string by concatenation before AmountUtil formats it
            // for display.
            mTotalTv.setText(AmountUtil.getFormatAmount(mSettleOrderDetail.getFeeSumamt() + ""));
            mSelfTv.setText(AmountUtil.getFormatAmount(mSettleOrderDetail.getOwnpayAmt() + ""));
            mFuncAmountTv.setText(AmountUtil.getFormatAmount(mSettleOrderDetail.getFundPay() + ""));
            mAccountAmountTv.setText(AmountUtil.getFormatAmount(mSettleOrderDetail.getPsnAcctPay() + ""));
            // Date and time are joined before parsing, so an 8-digit date plus a 6-digit time
            // gives the 14 digits that the yyyyMMddHHmmss pattern expects; other lengths will not
            // match that pattern.
            mTime.setText(YHDateUtils.dateStrFormatChange(mSettleOrderDetail.getChrgDate() +
                    mSettleOrderDetail.getChrgTime(), "yyyyMMddHHmmss", "yyyy年MM月dd日 HH:mm:ss"));
            // Concatenating with an empty string means a null name shows as the word null rather
            // than as empty text.
            mTvDept.setText(mSettleOrderDetail.getRgstDeptName() + "");
            mTvName.setText(mSettleOrderDetail.getDrName() + "");
            mTvType.setText(mSettleOrderDetail.getOtpType() + "");
            if (mSettleOrderDetail.getDiseList() != null) {
                // The getter is called again on each pass, so the loop reads whatever list the
                // detail currently holds.
                for (int i = 0; i < mSettleOrderDetail.getDiseList().size(); i++) {
                    SettleOrderDetailDise settleOrderDetailDise = mSettleOrderDetail.getDiseList().get(i);
                    mLlDise.addView(addDiseView(settleOrderDetailDise.getDiseDetlCodg(), settleOrderDetailDise.getDiseDetlName()));
                }
            }
            if (mSettleOrderDetail.getRxList() != null) {
                for (int i = 0; i < mSettleOrderDetail.getRxList().size(); i++) {
                    SettleOrderDetailRxList settleOrderDetailRxList = mSettleOrderDetail.getRxList().get(i);
                    // The title joins name and count, so an item with count 2 reads "name * 2";
                    // the price goes through the same AmountUtil formatting as the totals.
                    mLlFei.addView(addView(settleOrderDetailRxList.getItemName() + " * " + settleOrderDetailRxList.getItemCnt(),
                            settleOrderDetailRxList.getItemSpec(), AmountUtil.getFormatAmount(settleOrderDetailRxList.getItemPric() + "")));
                }
            }

        }
    }


    /**
     * Builds one diagnosis block: a vertical container with a code row above a name row. In each
     * row the label has weight 1, so it takes the free width and pushes the value to the right
     * edge. A null code or name shows as empty text. Both rows have 20 dp left and right margins,
     * and the name row adds 10 dp above and 20 dp below.
     */
    private View addDiseView(String diseCode, String diseName) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout top = new LinearLayout(this);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topParams.topMargin = DensityUtil.dip2px(this, 0);
        topParams.leftMargin = DensityUtil.dip2px(this, 20);
        topParams.bottomMargin = DensityUtil.dip2px(this, 0);
        topParams.rightMargin = DensityUtil.dip2px(this, 20);
        top.setLayoutParams(topParams);
        top.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams topLeftParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topLeftParms.weight = 1;
        TextView topLeft = new TextView(this);
        topLeft.setTextSize(16);
        topLeft.setTextColor(Color.parseColor("#606266"));
        topLeft.setText("诊断编号");
        topLeft.setLayoutParams(topLeftParms);
        LinearLayout.LayoutParams topRightParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView topRight = new TextView(this);
        topRight.setTextSize(16);
        topRight.setTextColor(Color.parseColor("#606266"));
        topRight.setText(diseCode == null ? "" : diseCode);
        topRight.setLayoutParams(topRightParms);
        top.addView(topLeft);
        top.addView(topRight);


        LinearLayout bottom = new LinearLayout(this);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomParams.topMargin = DensityUtil.dip2px(this, 10);
        bottomParams.leftMargin = DensityUtil.dip2px(this, 20);
        bottomParams.bottomMargin = DensityUtil.dip2px(this, 20);
        bottomParams.rightMargin = DensityUtil.dip2px(this, 20);
        bottom.setLayoutParams(bottomParams);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams bottomLeftParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomLeftParms.weight = 1;
        TextView bottomLeft = new TextView(this);
        bottomLeft.setTextSize(16);
        bottomLeft.setTextColor(Color.parseColor("#606266"));
        bottomLeft.setText("诊断名称");
        bottomLeft.setLayoutParams(bottomLeftParms);
        LinearLayout.LayoutParams bottomRightParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView bottomRight = new TextView(this);
        bottomRight.setTextSize(16);
        bottomRight.setTextColor(Color.parseColor("#606266"));
        bottomRight.setText(diseName == null ? "" : diseName);
        bottomRight.setLayoutParams(bottomRightParms);
        bottom.addView(bottomLeft);
        bottom.addView(bottomRight);

        linearLayout.addView(top);
        linearLayout.addView(bottom);
        return linearLayout;
    }

    /**
     * Builds one item block: the name line with 20 dp top and left margins, then a row where spec
     * takes the free width through weight 1 and money sits at the right edge, with 20 dp margins
     * on all sides.
     */
    private View addView(String name, String spec, String money) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams titleParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParms.topMargin = DensityUtil.dip2px(this, 20);
        titleParms.leftMargin = DensityUtil.dip2px(this, 20);
        TextView titleTv = new TextView(this);
        titleTv.setTextSize(16);
        titleTv.setTextColor(Color.parseColor("#606060"));
        titleTv.setText(name);
        titleTv.setLayoutParams(titleParms);

        LinearLayout specRow = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtil.dip2px(this, 20);
        layoutParams.leftMargin = DensityUtil.dip2px(this, 20);
        layoutParams.bottomMargin = DensityUtil.dip2px(this, 20);
        layoutParams.rightMargin = DensityUtil.dip2px(this, 20);
        specRow.setLayoutParams(layoutParams);
        specRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams specParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        specParams.weight = 1;
        TextView specTv = new TextView(this);
        specTv.setTextSize(16);
        specTv.setTextColor(Color.parseColor("#606266"));
        specTv.setText(spec);
        specTv.setLayoutParams(specParams);
        LinearLayout.LayoutParams moneyParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView moneyTv = new TextView(this);
        moneyTv.setTextSize(16);
        moneyTv.setTextColor(Color.parseColor("#606266"));
        moneyTv.setText(money);
        moneyTv.setLayoutParams(moneyParms);
        specRow.addView(specTv);
        specRow.addView(moneyTv);
        linearLayout.addView(titleTv);
        linearLayout.addView(specRow);

        return linearLayout;
    }

    @Override
    public void onClick(View v) {
        // Only btn_submit is registered with this listener. It closes all activities through
        // AppManager whatever mIsClearPagers holds.
        if (v.getId() == R.id.btn_submit) {
            AppManager.killAllActivity();
        }
    }

    /**
     * Re-queries the status after 2000 ms. It is called only when the status is "2", so the screen
     * polls every two seconds until the order leaves that state or a request fails. Nothing is
     * posted when the order id is empty. onDestroy removes a poll still pending.
     */
    public void handlerSettleResult() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the field when the delay ends rather than capturing an argument, so the
                // poll uses the order id current at that moment.
                if (!StringUtil.isEmpty(mPayOrderId)) {
                    getSettleResult(mPayOrderId);
                }
            }
        }, 2000);
    }

    /**
     * Posts payOrdId and setlSn, added to the map from UrlConstant.getCommonMap, to the
     * order-status endpoint. A response first refreshes the detail when extData.rxDtl is present,
     * then updates the status line. A null data object or an empty status leaves the status line
     * as it was. Codes 1, 3, 4, 5 and 6 count as success. Every other known code, and any unknown
     * one, shows the loading icon with red text, and only 2 schedules another query.
     */
    public void getSettleResult(String payOrderId) {
        TreeMap<String, String> commonParam = UrlConstant.getCommonMap();
        commonParam.put("payOrdId", payOrderId);
        commonParam.put("setlSn", mSetlSn);
        NetRequest.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/ordstat/query", commonParam,
                new GenericsCallback<SettleOrderRecordDetailPro>() {
                    @Override
                    public void onResponse(String code, String content, SettleOrderRecordDetailPro data) {
                        if (data != null) {
                            if (data.getExtData() != null) {
                                if (data.getExtData().getRxDtl() != null) {
                                    mSettleOrderDetail = data.getExtData().getRxDtl();
                                    setData();
                                }
                            }
                        }
                        // Kept apart from the detail refresh above, so a reply with detail but no
                        // status still redraws the lists and leaves the status line untouched.
                        if (data != null) {
                            if (!StringUtil.isEmpty(data.getOrdStas())) {
                                // The string switch compares with equals; for example "02" does
                                // not match case "2" and falls to default, which also ends
                                // polling.
                                switch (data.getOrdStas()) {
                                    case "0":
                                        //0：订单初始化中
                                        setResultMsg(false, "订单初始化中");
                                        break;
                                    case "1":
                                        //1：订单预结算完成
                                        setResultMsg(true, "订单预结算完成");
                                        break;
                                    case "2":
                                        //2：订单结算中
                                        setResultMsg(false, "订单结算中");
                                        // Each "2" reply schedules exactly one more query, so
                                        // polling goes on only while replies keep returning 2.
                                        handlerSettleResult();
                                        break;
                                    case "3":
                                        //3：订单自费完成
                                        setResultMsg(true, "订单自费完成");
                                        break;
                                    case "4":
                                        //4：医保支付完成
                                        setResultMsg(true, "医保支付完成");
                                        break;
                                    case "5":
                                        //5：院内结算完成
                                        setResultMsg(true, "院内结算完成");
                                        break;
                                    case "6":
                                        //6：结算完成
                                        setResultMsg(true, "结算完成");
                                        break;
                                    case "7":
                                        //7：订单已退款
                                        setResultMsg(false, "订单已退款");
                                        break;
                                    case "8":
                                        //8:    订单已医保全部退款
                                        setResultMsg(false, "订单已医保全部退款");
                                        break;
                                    case "9":
                                        //9：仅自费全部退款
                                        setResultMsg(false, "仅自费全部退款");
                                        break;
                                    case "10":
                                        //10：仅自费部分退款
                                        setResultMsg(false, "仅自费部分退款");
                                        break;
                                    case "11":
                                        //11：医保全部退款，自费部分退款
                                        setResultMsg(false, "医保全部退款，自费部分退款");
                                        break;
                                    case "12":
                                        //12：已撤销
                                        setResultMsg(false, "已撤销");
                                        break;
                                    case "13":
                                        //13：医保已撤销
                                        setResultMsg(false, "医保已撤销");
                                        break;
                                    case "14":
                                        //14：订单异常
                                        setResultMsg(false, "订单异常");
                                        break;
                                    case "15":
                                        //15：结算失败
                                        setResultMsg(false, "结算失败");
                                        break;
                                    // Any code outside 0 to 15 shows an unknown-result message
                                    // with the loading icon and red text, and schedules no further
                                    // query.
                                    default:
                                        setResultMsg(false, "结算结果未知");
                                        break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String code, String content) {
                        // A failed request sets the unknown-result text in red but leaves the icon
                        // as it was and schedules no retry, so any polling stops here.
                        mSettleStatus.setText("结算结果未知");
                        mSettleStatus.setTextColor(getResources().getColor(R.color.color_F56C6C));

                    }
                });
    }

    /**
     * Picks the icon and colour only. A null or empty message clears the status text.
     */
    private void setResultMsg(boolean success, String msg) {
        // The success icon and green text go only with the codes the caller passes as true; every
        // other state gets the loading icon and red text.
        if (success) {
            mSettleIcon.setImageResource(R.drawable.m_pay_icon_settle_success);
            mSettleStatus.setTextColor(getResources().getColor(R.color.color_67C23A));
        } else {
            mSettleIcon.setImageResource(R.drawable.m_pay_icon_settle_loading);
            mSettleStatus.setTextColor(getResources().getColor(R.color.color_F56C6C));
        }
        if (!StringUtil.isEmpty(msg)) {
            mSettleStatus.setText(msg);
        } else {
            mSettleStatus.setText("");
        }
    }

    /**
     * Queries the same endpoint with payOrdId only, without setlSn, and uses the reply solely to
     * redraw the detail. Its status is ignored and no poll is scheduled. It returns without a
     * request when the order id is empty. On failure it shows the same unknown-result text as
     * getSettleResult.
     */
    public void getSettleDetailForSuccess() {
        if (StringUtil.isEmpty(mPayOrderId)) return;
        TreeMap<String, String> commonParam = UrlConstant.getCommonMap();
        commonParam.put("payOrdId", mPayOrderId);

        NetRequest.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/ordstat/query", commonParam,
                new GenericsCallback<SettleOrderRecordDetailPro>() {
                    @Override
                    public void onResponse(String code, String content, SettleOrderRecordDetailPro data) {
                        if (data != null) {
                            if (data.getExtData() != null) {
                                if (data.getExtData().getRxDtl() != null) {
                                    mSettleOrderDetail = data.getExtData().getRxDtl();
                                    setData();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String code, String content) {
                        mSettleStatus.setText("结算结果未知");
                        mSettleStatus.setTextColor(getResources().getColor(R.color.color_F56C6C));

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every callback and message this handler holds, so a poll queued by
        // handlerSettleResult cannot start a query after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Mirrors the title back arrow. Without the flag, the default back handling finishes only
        // this activity.
        if (mIsClearPagers) {
            AppManager.killAllActivity();
        } else {
            super.onBackPressed();
        }
    }
}
