/*
 * Lists the user's bound bank cards and routes to the add and detail screens. doInitView builds
 * the title bar and a footer row that opens BankAddActivity. It also sets item clicks to open
 * BankDetailActivity with the chosen card, then loads the cards through getBankList. bankItems is
 * the list handed to BankListAdapter and is refilled in place on every load. When a launched
 * screen returns RESULT_OK, onActivityResult reloads the cards, so an added or unbound card shows
 * without leaving this screen.
 */
package com.lanrifen.ecpaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.adapter.BankListAdapter;
import com.lanrifen.ecpaysdk.bean.BankBean;
import com.lanrifen.ecpaysdk.bean.BankBeanPro;
import com.lanrifen.ecpaysdk.net.GenericsCallback;
import com.lanrifen.ecpaysdk.net.NetRequest;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.weight.ToastUtils;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class BankListActivity extends NhsaBaseActivity {
    ListView mListView;
    /**
     * Backing data for mAdapter; it is only changed in place with clear and addAll, so it stays
     * the same object that was passed to the adapter.
     */
    List<BankBean> bankItems = new ArrayList<>();
    BankListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_pay_activity_bank_list);
    }

    @Override
    protected void doInitView() {
        super.doInitView();
        new CommonTitleBarManager.Builder(getRootView())
                .setLeftDrawable(R.drawable.title_bar_back)
                .setBackgroundColor(R.color.white)
                .hidenSpliteLine()
                .hidenTitleLine()
                .setMiddlerView(TitleMiddlerViewUtil.createTextView(this, "", R.color.color_303133))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();

        mListView = findViewById(R.id.m_voucher_bank_list_recycle);

        mAdapter = new BankListAdapter(this, bankItems, R.layout.m_pay_item_settle_bank_list);

        View footerView = LayoutInflater.from(this).inflate(R.layout.m_pay_activity_bank_list_footer, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BankListActivity.this, BankAddActivity.class);
                // Request code 102 marks the add flow, but onActivityResult does not read it; only
                // the result code matters there.
                BankListActivity.this.startActivityForResult(intent, 102);
            }
        });
        // The footer is added before setAdapter, since older ListView versions reject
        // addFooterView once an adapter is set.
        mListView.addFooterView(footerView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits at position bankItems.size(), so clicks on it are ignored here
                // and handled by its own listener.
                if (position < 0 || position >= bankItems.size()) {//如果是最后一列，就是添加，不需要跳转
                    return;
                }
                Intent intent = new Intent(BankListActivity.this, BankDetailActivity.class);
                // BankBean travels as a Serializable extra under "bankBean", matching the
                // getSerializableExtra read in BankDetailActivity.
                intent.putExtra("bankBean", bankItems.get(position));
                BankListActivity.this.startActivityForResult(intent, 101);
            }
        });
        mListView.setAdapter(mAdapter);

        getBankList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void getBankList() {
        TreeMap<String, String> treeMap = UrlConstant.getCommonMap();
        // A single page of up to 1000 cards is requested and no further pages are fetched.
        treeMap.put("pageSize", "1000");
        treeMap.put("pageNo", "1");

        NetRequest.doPostRequestByUrl(UrlConstant.URL_BANK + "pmc-ac/api/pay/bankCard/list",
                treeMap, new GenericsCallback<BankBeanPro>() {
                    @Override
                    public void onResponse(String code, String message, BankBeanPro data) {
                        // The old items are cleared even when data or its records are null, so an
                        // empty reply leaves an empty list on screen.
                        bankItems.clear();
                        if (data != null && data.getRecords() != null) {
                            bankItems.addAll(data.getRecords());
                        }
                        mAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(String errorNo, String errorMsg) {
                        // On failure the items already shown stay unchanged; only a hint appears,
                        // using the server text or a fixed fallback when it is null or empty.
                        ToastUtils.showHint(BankListActivity.this,
                                (errorMsg == null || StringUtil.isEmpty(errorMsg)) ? "查询银行卡列表失败" : errorMsg);
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes (101 from the detail screen, 102 from the add screen) arrive here
        // unchecked, so any RESULT_OK reply triggers a fresh load of the whole list.
        if (resultCode == RESULT_OK) {
            getBankList();

        }
    }

}
