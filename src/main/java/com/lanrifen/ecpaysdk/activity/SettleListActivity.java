/*
 * Lists the user's orders. The intent's type extra picks the endpoint to query, the title to show
 * and the screen a tapped item opens. doInitView reads the type, builds the title bar and an
 * inline adapter over mOrders, then requests the list. A response replaces mOrders and refreshes
 * the adapter, and returning from the cashier with RESULT_OK requests the list again.
 */
package com.lanrifen.ecpaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.SettleOrderDetailPro;
import com.lanrifen.ecpaysdk.net.GenericsCallback;
import com.lanrifen.ecpaysdk.net.NetRequest;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.utils.AmountUtil;
import com.lanrifen.ecpaysdk.utils.YHDateUtils;
import com.lanrifen.ecpaysdk.weight.ToastUtils;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 订单列表：type 0 待支付（点击进入收银台），type 1 已结算（点击查看结算结果）
 */
public class SettleListActivity extends NhsaBaseActivity {
    /**
     * Read once from the intent in doInitView; a missing extra defaults to 0.
     */
    int mType;
    /**
     * Shared with the adapter; it is cleared and refilled in place, so the adapter keeps the same
     * list object.
     */
    List<SettleOrderDetailPro> mOrders = new ArrayList<>();
    BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_pay_activity_settle_list);
    }

    @Override
    protected void doInitView() {
        mType = getIntent().getIntExtra("type", 0);
        new CommonTitleBarManager.Builder(getRootView())
                .setLeftDrawable(R.drawable.title_bar_back)
                .setBackgroundColor(R.color.white)
                .setMiddlerView(TitleMiddlerViewUtil.createTextView(this, mType == 0 ? "待支付订单" : "结算记录", R.color.color_303133))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mOrders.size();
            }

            @Override
            public Object getItem(int position) {
                return mOrders.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses a recycled row when ListView passes one and inflates a new row only when
                // there is none.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.m_pay_item_settle_list, parent, false);
                }
                // The amount is passed to AmountUtil as text, so 12.5 goes in as "12.5". chrgDate
                // is read as yyyyMMdd and shown as yyyy-MM-dd, and a null date shows an empty
                // string.
                SettleOrderDetailPro order = mOrders.get(position);
                ((TextView) view.findViewById(R.id.tv_org_name)).setText(order.getOrgName());
                ((TextView) view.findViewById(R.id.tv_amount)).setText(AmountUtil.getFormatAmount("" + order.getOwnpayAmt()));
                ((TextView) view.findViewById(R.id.tv_date)).setText(order.getChrgDate() == null ? ""
                        : YHDateUtils.dateStrFormatChange(order.getChrgDate(), "yyyyMMdd", "yyyy-MM-dd"));
                return view;
            }
        };
        ListView listView = findViewById(R.id.lv_settle);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 0 opens the cashier for the tapped order and any other type opens the
                // settlement result; both get the order id as payOrderId.
                Intent intent = new Intent(SettleListActivity.this, mType == 0 ? CashierActivity.class : SettleSuccessActivity.class);
                intent.putExtra("payOrderId", mOrders.get(position).getPayOrdId());
                if (mType == 0) {
                    // Request code 103 is matched in onActivityResult to reload the list.
                    startActivityForResult(intent, 103);
                } else {
                    startActivity(intent);
                }
            }
        });
        getList();
    }

    public void getList() {
        // Both types send the same common parameters; only the endpoint path depends on mType.
        NetRequest.doPostRequestByUrl(UrlConstant.URL_PAY + (mType == 0 ? "pmc/api/ord/unpaid_list" : "pmc/api/ord/setl_list"),
                UrlConstant.getCommonMap(), new GenericsCallback<List<SettleOrderDetailPro>>() {
                    @Override
                    public void onResponse(String code, String message, List<SettleOrderDetailPro> data) {
                        mOrders.clear();
                        // A null data list leaves the screen empty instead of keeping the old
                        // rows.
                        if (data != null) {
                            mOrders.addAll(data);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String code, String message) {
                        // On error the current rows stay as they are and only a hint is shown.
                        ToastUtils.showHint(SettleListActivity.this, StringUtil.isEmpty(message) ? "查询订单失败" : message);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a cashier closed without RESULT_OK, leave the list unchanged.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            getList();
        }
    }
}
