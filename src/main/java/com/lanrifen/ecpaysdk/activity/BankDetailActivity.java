/*
 * Shows one bound bank card handed over by the calling screen and lets the user unbind it. The
 * card arrives as a serialized BankBean under the "bankBean" extra. doInitView fills the number
 * and type fields from it and routes the submit button to unbindCard. unbindCard posts the card id
 * to the server's delete endpoint and, on success, returns RESULT_OK so the caller can reload its
 * list.
 */
package com.lanrifen.ecpaysdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.BankBean;
import com.lanrifen.ecpaysdk.net.GenericsCallback;
import com.lanrifen.ecpaysdk.net.NetRequest;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.weight.ToastUtils;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;

import java.util.TreeMap;

/**
 * 银行卡详情，可解除绑定
 */
public class BankDetailActivity extends NhsaBaseActivity implements View.OnClickListener {

    Button mSubmit;
    TextView mTvCardNo;
    TextView mTvCardType;
    TextView mTvCardED;
    /**
     * Card received from the launching screen; it stays null if the extra is absent, and then the
     * text fields keep whatever the layout gives them.
     */
    BankBean mBankBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_pay_activity_bank_detail);
    }

    @Override
    protected void doInitView() {
        new CommonTitleBarManager.Builder(getRootView())
                .setLeftDrawable(R.drawable.title_bar_back)
                .setBackgroundColor(R.color.white)
                .setMiddlerView(TitleMiddlerViewUtil.createTextView(this, "银行卡信息", R.color.color_303133))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();

        mBankBean = (BankBean) getIntent().getSerializableExtra("bankBean");
        mTvCardNo = findViewById(R.id.tv_cardno);
        mTvCardType = findViewById(R.id.tv_cardtype);
        mTvCardED = findViewById(R.id.tv_card_ed);
        if (mBankBean != null) {
            mTvCardNo.setText(mBankBean.getBankNo()==null?"":mBankBean.getBankNo());
            // The ternary covers the whole concatenation, so a bank name X shows "X借记卡", while a
            // null name shows an empty string rather than "null借记卡".
            mTvCardType.setText(mBankBean.getBankName()==null?"":mBankBean.getBankName()+"借记卡");
            // The validity field is always set to an empty string, whatever the card holds.
            mTvCardED.setText("");
        }
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            unbindCard();

        }
    }

    private void unbindCard() {
        // The loading indicator is dismissed at the start of both callbacks below, so every reply
        // closes it.
        showLoading("正在解除绑定");
        // The shared request parameters from UrlConstant are extended with the id of the card to
        // remove.
        TreeMap<String, String> treeMap = UrlConstant
                .getCommonMap();
        treeMap.put("bankCardId",mBankBean.getBankCardId());

        NetRequest.doPostRequestByUrl(UrlConstant.URL_BANK + "pmc-ac/api/pay/bankCard/del",
                treeMap, new GenericsCallback<Object>() {
            @Override
            public void onResponse(String code, String message, Object data) {
                dismissLoading();
                ToastUtils.showHint(BankDetailActivity.this, "解除成功");
                // RESULT_OK tells the launching list screen to fetch its cards again before this
                // screen closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errorNo, String errorMsg) {
                dismissLoading();
                if("data_null".equalsIgnoreCase(errorMsg)){
                    ToastUtils.showHint(BankDetailActivity.this, "解除成功");
                    setResult(RESULT_OK);
                    finish();//返回 data_null 也视为解绑成功
                }else {
                    // The server's message is shown when it has text; a null or empty message
                    // falls back to a fixed failure hint, and the screen stays open.
                    ToastUtils.showHint(BankDetailActivity.this,
                            (errorMsg == null || StringUtil.isEmpty(errorMsg))?"解绑银行卡失败":errorMsg);
                }
            }
        });

    }


}
