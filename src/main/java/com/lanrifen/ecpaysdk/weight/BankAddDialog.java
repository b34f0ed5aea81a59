/*
 * Dialog with one add button: a click closes the dialog and then calls the listener, which must be
 * set before any click or a NullPointerException follows.
 */
package com.lanrifen.ecpaysdk.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lanrifen.ecpaysdk.R;

/**
 * 未绑定银行卡时提示添加
 */
public class BankAddDialog extends Dialog {
    /**
     * Holds a single listener, so a later setOnDialogClickListener call replaces it.
     */
    OnDlalogClickListener mListener;

    public BankAddDialog(Context context) {
        super(context);
        setContentView(R.layout.m_pay_dialog_bank_add);
        findViewById(R.id.tv_bank_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onBankAddClick();
            }
        });
    }

    public void setOnDialogClickListener(OnDlalogClickListener listener) {
        mListener = listener;
    }

    public interface OnDlalogClickListener {
        void onBankAddClick();
    }
}
