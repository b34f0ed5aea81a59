/*
 * Shows a caller-supplied list of bank cards in a caller-chosen row layout, which must contain the
 * four view ids used in getView. It reads mList directly, so changes to that list appear after
 * notifyDataSetChanged.
 */
package com.lanrifen.ecpaysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.BankBean;
import com.lanrifen.ecpaysdk.bean.BankSrc;
import com.lanrifen.ecpaysdk.utils.BankUtils;

import java.util.List;

public class BankListAdapter extends BaseAdapter {
    Context mContext;
    List<BankBean> mList;
    int mLayout;

    public BankListAdapter(Context context, List<BankBean> list, int itemLayoutRes) {
        mContext = context;
        mList = list;
        mLayout = itemLayoutRes;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        BankBean bean = mList.get(position);
        // Card types C and A get their own labels, and any other value, including null, gets the
        // third label. The number is masked to its last four digits, so a 16-digit number ending
        // 7890 shows as **** **** **** 7890.
        String no = bean.getBankNo(), type = bean.getCardType();
        ((TextView) view.findViewById(R.id.tv_bank_name)).setText(bean.getBankName());
        ((TextView) view.findViewById(R.id.tv_card_type)).setText("C".equals(type) ? "信用卡" : "A".equals(type) ? "贷记卡" : "储蓄卡");
        ((TextView) view.findViewById(R.id.tv_card_no)).setText("**** **** **** " + no.substring(Math.max(0, no.length() - 4)));
        // Falls back to the default bank logo when BankUtils has no entry for the bank code.
        BankSrc src = BankUtils.getInstance().getBankSrc(bean.getBankCode());
        ((ImageView) view.findViewById(R.id.iv_bank_icon)).setImageResource(src == null ? R.drawable.m_base_logo_bank_default : src.getBankIcon());
        return view;
    }
}
