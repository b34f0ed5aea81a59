/*
 * Card-choice dialog: setData gives the list both to the adapter and to mData, and a row click
 * looks up the tapped position in mData. Each of the three actions closes the dialog first and
 * then calls the one listener. setData and setOnItemClickListener must both run before the user
 * can tap.
 */
package com.lanrifen.ecpaysdk.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.adapter.BankListAdapter;
import com.lanrifen.ecpaysdk.bean.BankBean;

import java.util.List;

/**
 * 选择支付银行卡弹窗
 */
public class BankListDialog extends Dialog implements View.OnClickListener {
    ListView mListView;
    List<BankBean> mData;
    OnItemClickListener mListener;

    public BankListDialog(Context context) {
        super(context);
        setContentView(R.layout.m_pay_dialog_bank_list);
        mListView = findViewById(R.id.lv_bank);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The position indexes mData, so mData must be the same list the adapter shows.
                mListener.onCodeUsedClick(mData.get(position));
            }
        });
        findViewById(R.id.tv_bank_manager).setOnClickListener(this);
        findViewById(R.id.tv_bank_add).setOnClickListener(this);
    }

    public void setData(List<BankBean> data) {
        mData = data;
        mListView.setAdapter(new BankListAdapter(getContext(), data, R.layout.m_pay_item_settle_bank_list));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any click other than the add view, here the manager view, goes to onBankManagerClick.
        if (v.getId() == R.id.tv_bank_add) {
            mListener.onBankAddClick();
        } else {
            mListener.onBankManagerClick();
        }
    }

    public interface OnItemClickListener {
        void onCodeUsedClick(BankBean bankBean);

        void onBankManagerClick();

        void onBankAddClick();
    }
}
