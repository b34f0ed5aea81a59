/*
 * Runs a checkout screen for an order that is settled by medical insurance plus an own-pay part
 * charged to a bank card. The order detail comes from the launching intent or is queried by
 * payment order id, and the user's bank cards are loaded on start and again whenever a card screen
 * started with request code 102 returns. A chosen card is kept in mBankBean, and its id is
 * persisted through SPHelper so later loads can reselect it. Submitting chains four steps:
 * password dialog, password check, pre-order, then a bank consume call, or no bank call when
 * own-pay is zero. Every successful path opens SettleSuccessActivity, returns RESULT_OK and
 * finishes.
 */
package com.lanrifen.ecpaysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.BankBean;
import com.lanrifen.ecpaysdk.bean.BankBeanPro;
import com.lanrifen.ecpaysdk.bean.BankPayResult;
import com.lanrifen.ecpaysdk.bean.BankSrc;
import com.lanrifen.ecpaysdk.bean.PrePayPro;
import com.lanrifen.ecpaysdk.bean.PwdCheckResult;
import com.lanrifen.ecpaysdk.bean.SettleOrderDetailPro;
import com.lanrifen.ecpaysdk.bean.SettleResultPro;
import com.lanrifen.ecpaysdk.net.GenericsCallback;
import com.lanrifen.ecpaysdk.net.NetRequest;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.net.crypto.EasyDigestUtils;
import com.lanrifen.ecpaysdk.utils.AmountUtil;
import com.lanrifen.ecpaysdk.utils.BankUtils;
import com.lanrifen.ecpaysdk.utils.SPHelper;
import com.lanrifen.ecpaysdk.utils.SystemBarUtil;
import com.lanrifen.ecpaysdk.weight.BankAddDialog;
import com.lanrifen.ecpaysdk.weight.BankListDialog;
import com.lanrifen.ecpaysdk.weight.CheckPwdDialog;
import com.lanrifen.ecpaysdk.weight.ToastUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/**
 * 收银台
 */
public class CashierActivity extends NhsaBaseActivity implements View.OnClickListener {

    public static final int HANDLER_ALI_PAY_RESULT = 101;
    String mType = "医保支付";
    Button mSubmit;
    /**
     * Order being paid. It stays null until the intent supplies it or the detail query succeeds,
     * and while it is null submitting only shows a hint.
     */
    SettleOrderDetailPro mSettleOrderDetailPro;
    TextView mPayAmount1;
    TextView mPayAmount2;
    TextView mTotalAmount;
    TextView mYbAccountAmount;
    TextView mYbFuncAmount;
    TextView mYnAmount;
    TextView mOrgName;
    TextView mBankAdd;
    CheckPwdDialog mCheckPwdDialog;
    BankListDialog mBankListDialog;
    BankAddDialog mBankAddDialog;
    /**
     * Never null; each list load clears it and refills it in place, so dialogs built from it see
     * the current cards.
     */
    List<BankBean> mBankBeans = new ArrayList<>();
    /**
     * Id used by the detail query and the password check. A detail passed in the intent overrides
     * the separate "payOrderId" extra.
     */
    String mPayOrderId;
    BankBean mBankBean;//当前用于支付的银行卡

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtil.setTranslucentForImageView(this, false);
        setContentView(R.layout.m_pay_activity_cashier);
    }

    @Override
    protected void doInitView() {
        super.doInitView();
        mSettleOrderDetailPro = (SettleOrderDetailPro) getIntent().getSerializableExtra("PayOrderDetailPro");
        mPayOrderId = getIntent().getStringExtra("payOrderId");
        if (mSettleOrderDetailPro != null) {
            mPayOrderId = mSettleOrderDetailPro.getPayOrdId();
        }
        mSubmit = findViewById(R.id.m_voucher_settle_submit);
        mSubmit.setOnClickListener(this);
        mBankAdd = findViewById(R.id.bank_add);
        mBankAdd.setOnClickListener(this);
        mPayAmount1 = findViewById(R.id.tv_pay_amount_1);
        mPayAmount2 = findViewById(R.id.tv_pay_amount_2);
        mTotalAmount = findViewById(R.id.tv_total_amount);
        mYbAccountAmount = findViewById(R.id.tv_yb_account_amount);
        mYbFuncAmount = findViewById(R.id.tv_yb_func_amount);
        mYnAmount = findViewById(R.id.tv_yn_amount);
        mOrgName = findViewById(R.id.m_voucher_hospital);
        if (mSettleOrderDetailPro != null) {
            mPayAmount1.setText(AmountUtil.getFormatAmount("" + mSettleOrderDetailPro.getOwnpayAmt()));
            mPayAmount2.setText(AmountUtil.getFormatAmount("" + mSettleOrderDetailPro.getOwnpayAmt()));
            mTotalAmount.setText(AmountUtil.getFormatAmount("" + mSettleOrderDetailPro.getFeeSumamt()));
            mYbAccountAmount.setText(AmountUtil.getFormatAmount("" + mSettleOrderDetailPro.getPsnAcctPay()));
            mYbFuncAmount.setText(AmountUtil.getFormatAmount("" + mSettleOrderDetailPro.getFundPay()));
            mOrgName.setText("" + mSettleOrderDetailPro.getOrgName());
        }
        // Queries the server only when no detail came in the intent. setData below still runs now
        // and does nothing until the query answers.
        if (mSettleOrderDetailPro == null && !StringUtil.isEmpty(mPayOrderId)) {
            getReceiptDetail();
        }
        setData();
        getBankList(false);
    }

    /**
     * On success the response replaces the stored detail and setData repaints the amounts. A null
     * response leaves the screen unchanged because setData ignores null.
     */
    public void getReceiptDetail() {
        if (!StringUtil.isEmpty(mPayOrderId)) {
            TreeMap<String, String> map = UrlConstant.getCommonMap();
            map.put("payOrdId", mPayOrderId);
            NetRequest.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/orddtl/query", map, new GenericsCallback<SettleOrderDetailPro>() {

                @Override
                public void onResponse(String code, String message, SettleOrderDetailPro settleOrderDetailPro) {
                    mSettleOrderDetailPro = settleOrderDetailPro;
                    setData();
                }

                @Override
                public void onError(String code, String message) {
                    ToastUtils.showHint(CashierActivity.this, StringUtil.isEmpty(message) ? "查询待结算订单失败" : message);
                }
            });
        }
    }

    /**
     * Besides filling the amounts, this switches the submit button to its enabled "确认支付" state, so
     * the button is only made ready once a detail exists.
     */
    private void setData() {
        if (mSettleOrderDetailPro != null) {
            mSubmit.setText("确认支付");
            mSubmit.setEnabled(true);
            mPayAmount1.setText(AmountUtil.getFormatAmount("" + mSettleOrderDetailPro.getOwnpayAmt()));
            mPayAmount2.setText(AmountUtil.getFormatAmount("" + mSettleOrderDetailPro.getOwnpayAmt()));
            mTotalAmount.setText(AmountUtil.getFormatAmount("" + mSettleOrderDetailPro.getFeeSumamt()));
            mYbAccountAmount.setText(AmountUtil.getFormatAmount("" + mSettleOrderDetailPro.getPsnAcctPay()));
            mYbFuncAmount.setText(AmountUtil.getFormatAmount("" + mSettleOrderDetailPro.getFundPay()));
            mOrgName.setText("" + mSettleOrderDetailPro.getOrgName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m_voucher_settle_submit) {
            if (mSettleOrderDetailPro != null) {
                // A card is only required when there is an own-pay amount. With own-pay 0 the flow
                // goes straight to the password dialog even if no card is selected. When cards
                // exist but none is chosen, the user is asked to pick one instead of adding
                // another.
                if (mBankBean == null && mSettleOrderDetailPro.getOwnpayAmt() > 0) {
                    if (mBankBeans != null && mBankBeans.size() > 0) {
                        ToastUtils.showHint(this, "请选择支付的银行卡");
                        return;
                    }
                    showBankAddDialog();
                    return;
                }
                medPay();
            } else {
                ToastUtils.showHint(this, "未查询到订单明细");
            }
        } else if (v.getId() == R.id.bank_add) {
            // With no cards there is nothing to list, so the add-card screen opens directly. Its
            // result, like the list dialog's screens, comes back under request code 102 and
            // reloads the cards.
            if (mBankBeans.size() > 0) {
                showBankListDialog();
            } else {
                startActivityForResult(new Intent(this, BankAddActivity.class), 102);
            }
        }
    }

    /**
     * 密码验证
     */
    private void medPay() {
        showCheckPwdDialog();
    }

    /**
     * 医保支付
     */
    private void onlyMedPay() {
        mSubmit.setText("结算中");
        mSubmit.setEnabled(false);
        TreeMap<String, String> map = UrlConstant.getCommonMap();
        map.put("payOrdId", mSettleOrderDetailPro.getPayOrdId());
        NetRequest.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/hos/med_pay", map, new GenericsCallback<SettleResultPro>() {

            @Override
            public void onResponse(String code, String message, SettleResultPro settleResultPro) {
                Intent intent = new Intent(CashierActivity.this, SettleSuccessActivity.class);
                intent.putExtra("PayOrderDetailPro", mSettleOrderDetailPro);
                intent.putExtra("SetlSn", settleResultPro.getSetlSn());
                intent.putExtra("isClearPagers", true);
                startActivity(intent);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(String code, String message) {
                mSubmit.setEnabled(true);
            }
        });
    }

    /**
     * Called with the digits from the password dialog. Only a successful check moves on to prePay,
     * and the loading hint shown here stays up through the later steps until a path dismisses it.
     */
    public void checkPwd(String pwd) {
        TreeMap<String, String> map = UrlConstant.getCommonMap();
        map.put("payOrdId", mPayOrderId);
        // The password is never sent as entered; it is sent as the uppercase hex of
        // EasyDigestUtils.sm3Hex.
        map.put("pwd", EasyDigestUtils.sm3Hex(pwd).toUpperCase());
        showLoading("正在结算");
        NetRequest.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/local/check_hse_pwd", map, new GenericsCallback<PwdCheckResult>() {

            @Override
            public void onResponse(String code, String message, PwdCheckResult pwdCheckResult) {
                prePay();
            }

            @Override
            public void onError(String code, String message) {
                mSubmit.setEnabled(true);
                dismissLoading();
                ToastUtils.showHint(CashierActivity.this, StringUtil.isEmpty(message) ? "校验密码失败" : message);
            }
        });
    }

    //预下单
    private void prePay() {
        // Creates the payment for the order. The response's settlement number is what the success
        // screen receives, and its own-pay serial becomes the bank order number in bankPay.
        TreeMap<String, String> map = UrlConstant.getCommonMap();
        map.put("payOrdId", mSettleOrderDetailPro.getPayOrdId());
        NetRequest.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/ord/pay", map, new GenericsCallback<PrePayPro>() {

            @Override
            public void onResponse(String code, String message, PrePayPro prePayPro) {
                if (prePayPro != null) {
                    // Own-pay of 0 or less has nothing to charge, so the flow ends here without
                    // the bank call. For example, a fully covered order with own-pay 0 goes
                    // straight to the success screen.
                    if (mSettleOrderDetailPro.getOwnpayAmt() <= 0) {//非现金支付，主要用于完全0元处理
                        Intent intent = new Intent(CashierActivity.this, SettleSuccessActivity.class);
                        intent.putExtra("PayOrderDetailPro", mSettleOrderDetailPro);
                        intent.putExtra("SetlSn", prePayPro.getSetlSn());
                        intent.putExtra("isClearPagers", true);
                        startActivity(intent);
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        bankPay(prePayPro);
                    }
                } else {
                    dismissLoading();
                    ToastUtils.showHint(CashierActivity.this, "预下单失败");
                }
            }

            @Override
            public void onError(String code, String message) {
                dismissLoading();
                ToastUtils.showHint(CashierActivity.this, StringUtil.isEmpty(message) ? "验证密码失败" : message);
            }
        });
    }

    /**
     * Needs mBankBean set, which onClick ensures before any own-pay greater than zero reaches this
     * point. On error the message is shown and the user stays on the screen to retry.
     */
    private void bankPay(PrePayPro prePayPro) {
        TreeMap<String, String> bankPayMap = UrlConstant.getCommonMap();
        bankPayMap.put("bankCardId", mBankBean.getBankCardId());
        bankPayMap.put("cardNo", mBankBean.getBankNo());
        bankPayMap.put("hsecfcId", mSettleOrderDetailPro.getHsecfc());
        // Fresh 32-character nonce for each consume request, built by getRandomString.
        bankPayMap.put("nonceStr", getRandomString(32));
        bankPayMap.put("orderNo", prePayPro.getOwnpaySn());
        NetRequest.doPostRequestByUrl(UrlConstant.URL_BANK + "pmc-ac/api/pay/v3/trans/consume", bankPayMap, new GenericsCallback<BankPayResult>() {

            @Override
            public void onResponse(String code, String message, BankPayResult bankPayResult) {
                dismissLoading();
                Intent intent = new Intent(CashierActivity.this, SettleSuccessActivity.class);
                intent.putExtra("PayOrderDetailPro", mSettleOrderDetailPro);
                intent.putExtra("SetlSn", prePayPro.getSetlSn());
                intent.putExtra("isClearPagers", true);
                startActivity(intent);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showHint(CashierActivity.this, message);
                dismissLoading();
            }
        });
    }

    /**
     * 加载密码弹窗
     */
    private void showCheckPwdDialog() {
        // A new dialog is built on every submit, so each attempt gets its own listener wired to
        // checkPwd.
        mCheckPwdDialog = new CheckPwdDialog(this);
        mCheckPwdDialog.setOnPwdOver(new CheckPwdDialog.OnPwdOver() {
            @Override
            public void onPwdOver(String pwd) {
                checkPwd(pwd);
            }
        });
        mCheckPwdDialog.show();
    }

    /**
     * 加载添加银行卡弹窗
     */
    private void showBankAddDialog() {
        // Created once and reused. The isShowing guard stops a second show when both the card-list
        // load and a submit click ask for it.
        if (mBankAddDialog == null) {
            mBankAddDialog = new BankAddDialog(CashierActivity.this);
            mBankAddDialog.setOnDialogClickListener(new BankAddDialog.OnDlalogClickListener() {
                @Override
                public void onBankAddClick() {
                    startActivityForResult(new Intent(CashierActivity.this, BankAddActivity.class), 102);
                }
            });
        }
        if (!mBankAddDialog.isShowing()) {
            mBankAddDialog.show();
        }
    }

    /**
     * 加载银行卡列表弹窗
     */
    private void showBankListDialog() {
        // Rebuilt on each open from the current mBankBeans, so cards added or removed since the
        // last open appear.
        mBankListDialog = new BankListDialog(this);
        mBankListDialog.setData(mBankBeans);
        mBankListDialog.setOnItemClickListener(new BankListDialog.OnItemClickListener() {

            @Override
            public void onCodeUsedClick(BankBean bankBean) {
                // Picking a card also persists its id, so the next list load, including the one
                // after returning from a card screen, reselects it.
                mBankBean = bankBean;
                if (mBankBean != null) {
                    SPHelper.setPayBankId(mBankBean.getBankCardId());
                }
                setBankView();
            }

            @Override
            public void onBankManagerClick() {
                startActivityForResult(new Intent(CashierActivity.this, BankListActivity.class), 102);
            }

            @Override
            public void onBankAddClick() {
                startActivityForResult(new Intent(CashierActivity.this, BankAddActivity.class), 102);
            }
        });
        mBankListDialog.show();
    }


    /**
     * 获取银行卡列表
     */
    public void getBankList(boolean needRefreshBankCard) {
        // The loading hint shown here is dismissed in both callbacks. A successful load runs three
        // selection stages in order: keep the current card, then the saved card, then the first
        // card.
        showLoading();
        TreeMap<String, String> params = UrlConstant.getCommonMap();
        // Asks for up to 1000 cards on page 1, so one page is expected to hold the whole list.
        params.put("pageSize", "1000");//每页的数量
        params.put("pageNo", "1");//当前页码
        NetRequest.doPostRequestByUrl(UrlConstant.URL_BANK + "pmc-ac/api/pay/bankCard/list", params, new GenericsCallback<BankBeanPro>() {

            @Override
            public void onResponse(String code, String message, BankBeanPro bankBeanPro) {
                dismissLoading();
                mBankBeans.clear();
                if (bankBeanPro != null && bankBeanPro.getRecords() != null) {
                    mBankBeans.addAll(bankBeanPro.getRecords());
                }
                // An empty list only prompts for a new card when the order needs an own-pay
                // charge.
                if (mBankBeans.size() <= 0 && (mSettleOrderDetailPro != null && mSettleOrderDetailPro.getOwnpayAmt() > 0)) {
                    showBankAddDialog();
                }
                // After returning from a card screen, the current card is looked up again by id in
                // the new list. If it was removed, mBankBean becomes null. No break is used, so
                // with duplicate ids the last match wins.
                if (needRefreshBankCard && mBankBean != null && mBankBean.getBankCardId() != null) {
                    String bankCardId = mBankBean.getBankCardId();
                    mBankBean = null;
                    for (BankBean bankBean : mBankBeans) {
                        if (bankCardId.equals(bankBean.getBankCardId())) {
                            mBankBean = bankBean;
                        }
                    }
                }
                String payBankId = SPHelper.getPayBankId();
                // The saved card id applies when nothing is selected, and also on every refresh,
                // where it overrides stage one if that id is still listed. If it is not found, the
                // previous value of mBankBean is kept.
                if (!StringUtil.isEmpty(payBankId) && (mBankBean == null || needRefreshBankCard)) {
                    for (BankBean bankBean : mBankBeans) {
                        if (payBankId.equals(bankBean.getBankCardId())) {
                            mBankBean = bankBean;
                            break;
                        }
                    }
                    // Runs even when no match was found. In that case a null card paints "添加银行卡",
                    // which the next stage repaints if any card exists.
                    setBankView();
                }
                // Fallback: with cards but no selection, the first card is chosen and saved, so
                // later loads prefer it.
                if (mBankBean == null && mBankBeans.size() > 0) {
                    mBankBean = mBankBeans.get(0);
                    SPHelper.setPayBankId(mBankBean.getBankCardId());
                    setBankView();
                }
            }

            @Override
            public void onError(String code, String message) {
                dismissLoading();
                // The server's "data_null" message is treated as having no cards, and the user is
                // offered the add-card dialog.
                if ("data_null".equalsIgnoreCase(message)) {
                    showBankAddDialog();
                }
            }
        });
    }

    /**
     * 设置银行卡
     */
    private void setBankView() {
        if (mBankBean != null) {
            StringBuilder name = new StringBuilder();
            name.append(mBankBean.getBankName()).append("(");
            // Card type codes map to labels. Any other code adds no label, giving text like
            // "BankName(5678)".
            if ("A".equalsIgnoreCase(mBankBean.getCardType())) {
                name.append("贷记卡");
            } else if ("C".equalsIgnoreCase(mBankBean.getCardType())) {
                name.append("信用卡");
            } else if ("D".equalsIgnoreCase(mBankBean.getCardType())) {
                name.append("储蓄卡");
            }
            if (mBankBean.getBankNo() != null) {
                // Only the last four digits are shown. For example, "6222020012345678" has length
                // 16, so substring(12, 16) gives "5678". Numbers of four characters or fewer are
                // shown whole.
                if (mBankBean.getBankNo().length() > 4) {
                    name.append(mBankBean.getBankNo().substring(mBankBean.getBankNo().length() - 4, mBankBean.getBankNo().length()));
                } else {
                    name.append(mBankBean.getBankNo());
                }
            }
            name.append(")");
            mBankAdd.setText(name.toString());
            mBankAdd.setTextColor(getResources().getColor(R.color.color_303133));
            mBankAdd.setBackgroundResource(R.drawable.m_pay_shape_white_stroken_gray_radius_5);
            // Icon comes from the bank code lookup, with a default bank icon when no entry exists.
            BankSrc bankSrc = BankUtils.getInstance().getBankSrc(mBankBean.getBankCode());
            if (bankSrc == null) {
                mBankAdd.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.m_base_logo_bank_default, 0, 0, 0);
            } else {
                mBankAdd.setCompoundDrawablesRelativeWithIntrinsicBounds(bankSrc.getBankIcon(), 0, 0, 0);
            }
        } else {
            mBankAdd.setText("添加银行卡");
            mBankAdd.setTextColor(getResources().getColor(R.color.color_909399));
            mBankAdd.setBackgroundResource(R.drawable.m_pay_shape_gray_stroken_gray_radius_5);
            mBankAdd.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.m_pay_bank_add, 0, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add, manage and add-from-dialog screens all use 102, and the list reloads whatever the
        // result code, so a cancelled screen still triggers a refresh.
        if (requestCode == 102) {
            getBankList(true);
        }
    }

    /**
     * 生成由小写字母和数字组成的随机字符串
     */
    public static String getRandomString(int length) {
        // Each of the length characters is drawn independently from 36 symbols with SecureRandom.
        // For example, length 32 gives 32 characters, each one of a to z or 0 to 9.
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            String charOrNum = "abcdefghijklmnopqrstuvwxyz0123456789";
            char result = charOrNum.charAt(random.nextInt(charOrNum.length()));
            sb.append(result);
        }
        return sb.toString();
    }
}
