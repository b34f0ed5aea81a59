/*
 * Screen that collects a card number, holder name and phone, checks that none is blank, and posts
 * them with the common request parameters to the bank card add endpoint. The base class runs
 * doInitView inside setContentView, and that is where the title bar and field lookups happen. A
 * success response closes the screen with RESULT_OK; an error keeps the form open and shows the
 * server message or a default hint.
 */
package com.lanrifen.ecpaysdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.net.GenericsCallback;
import com.lanrifen.ecpaysdk.net.NetRequest;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.weight.ToastUtils;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;

import java.util.TreeMap;

/**
 * 添加银行卡，成功后返回 RESULT_OK
 */
public class BankAddActivity extends NhsaBaseActivity {
    EditText mBankNo;
    EditText mName;
    EditText mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the layout triggers doInitView, so the views exist only after this call.
        setContentView(R.layout.m_pay_activity_bank_add);
    }

    @Override
    protected void doInitView() {
        new CommonTitleBarManager.Builder(getRootView())
                .setLeftDrawable(R.drawable.title_bar_back)
                .setBackgroundColor(R.color.white)
                .setMiddlerView(TitleMiddlerViewUtil.createTextView(this, "添加银行卡", R.color.color_303133))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();
        mBankNo = findViewById(R.id.et_bank_no);
        mName = findViewById(R.id.et_name);
        mPhone = findViewById(R.id.et_phone);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBank();
            }
        });
    }

    private void addBank() {
        String bankNo = mBankNo.getText().toString().trim();
        String name = mName.getText().toString().trim();
        String phone = mPhone.getText().toString().trim();
        // Values are trimmed first, so input of only spaces counts as empty and no request is
        // sent.
        if (StringUtil.isEmpty(bankNo) || StringUtil.isEmpty(name) || StringUtil.isEmpty(phone)) {
            ToastUtils.showHint(this, "请填写卡号、姓名和手机号");
            return;
        }
        // Adds the three form fields to the common parameters from UrlConstant.
        TreeMap<String, String> map = UrlConstant.getCommonMap();
        map.put("bankNo", bankNo);
        map.put("name", name);
        map.put("phone", phone);
        showLoading("正在绑定");
        NetRequest.doPostRequestByUrl(UrlConstant.URL_BANK + "pmc-ac/api/pay/bankCard/add", map, new GenericsCallback<Object>() {
            @Override
            public void onResponse(String code, String message, Object data) {
                // Any successful response counts as bound; the returned data is not read.
                dismissLoading();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String code, String message) {
                // The dialog is dismissed on both paths, so a failed request does not leave the
                // screen covered.
                dismissLoading();
                ToastUtils.showHint(BankAddActivity.this, StringUtil.isEmpty(message) ? "添加银行卡失败" : message);
            }
        });
    }
}
