/*
 * Shared by the SDK screens. Each screen registers with AppManager and initialises SPHelper on
 * create, removes itself on destroy, and reuses one ProgressDialog per activity for loading
 * messages.
 */
package com.lanrifen.ecpaysdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.lanrifen.ecpaysdk.utils.AppManager;
import com.lanrifen.ecpaysdk.utils.SPHelper;

/**
 * Base of the SDK screens: tracked in AppManager; doInitView() runs once the content view is set.
 */
public class NhsaBaseActivity extends Activity {
    ProgressDialog mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
        SPHelper.init(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // doInitView runs after the layout is inflated, so subclass code there can find views; a
        // subclass must call setContentView for its setup to run.
        super.setContentView(layoutResID);
        doInitView();
    }

    protected void doInitView() {
    }

    public View getRootView() {
        return getWindow().getDecorView();
    }

    public void showLoading() {
        showLoading("加载中");
    }

    public void showLoading(String message) {
        // Created lazily and reused, so repeated showLoading calls only change the message of the
        // one dialog.
        if (mLoading == null) mLoading = new ProgressDialog(this);
        mLoading.setMessage(message);
        mLoading.show();
    }

    public void dismissLoading() {
        if (mLoading != null) mLoading.dismiss();
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        AppManager.removeActivity(this);
        super.onDestroy();
    }
}
