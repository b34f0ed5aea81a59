/*
 * Password dialog whose text watcher fires on every edit and acts only when the length becomes
 * exactly 6; it then closes the dialog and passes the text to the listener.
 */
package com.lanrifen.ecpaysdk.weight;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lanrifen.ecpaysdk.R;

/**
 * 支付密码弹窗：输满六位数字后关闭并回调
 */
public class CheckPwdDialog extends Dialog {
    OnPwdOver mOnPwdOver;

    public CheckPwdDialog(Context context) {
        super(context);
        setContentView(R.layout.m_pay_dialog_check_pwd);
        ((EditText) findViewById(R.id.et_pwd)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An edit that jumps past 6, such as a paste from 5 to 8 characters, never
                // triggers. The field is not cleared, so the text stays if the dialog is shown
                // again.
                if (s.length() == 6) {
                    dismiss();
                    mOnPwdOver.onPwdOver(s.toString());
                }
            }
        });
    }

    public void setOnPwdOver(OnPwdOver onPwdOver) {
        mOnPwdOver = onPwdOver;
    }

    public interface OnPwdOver {
        void onPwdOver(String pwd);
    }
}
