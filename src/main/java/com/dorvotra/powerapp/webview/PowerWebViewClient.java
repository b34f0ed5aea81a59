/*
 * Shows loading feedback and handles load errors and link clicks for a WebView. Each page start
 * shows a loading dialog and each finish hides it. Finishing on a URL without AppDefine.IP also
 * calls the activity's status-bar method. A load error is reported to Bugly, blanks the page,
 * stores the failing URL and, 500 ms later, loads the local error page. A link either opens in an
 * outside app, chosen by its scheme, or is loaded in this view with a fixed Referer header.
 */
package com.dorvotra.powerapp.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerStorage;
import com.dorvotra.powerapp.utils.DialogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowerWebViewClient extends WebViewClient {
    private Logger log = LoggerFactory.getLogger(PowerWebViewClient.class);

    private Activity mActivity;
    private WebView mWebView;

    /**
     * The activity is needed for the loading dialog and for the status-bar call in onPageFinished.
     */
    public PowerWebViewClient(Activity activity, WebView webview) {
        this.mActivity = activity;
        this.mWebView = webview;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Refuse pages whose certificate cannot be verified
        handler.cancel();
    }


    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        DialogUtils.stopLoading();
        Log.e("onPageFinished", url);
        Log.e("onPageFinished----", AppDefine.IP);
        // This branch casts the activity, so it throws ClassCastException unless the activity is a
        // WindowActivity.
        if (!url.contains(AppDefine.IP)) {
            ((WindowActivity)this.mActivity).setStateBarVis();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        DialogUtils.showLoading(mActivity);
        Log.e("onPageStarted", url);
    }

    /**
     * The delayed Runnable reads this field. If a second error comes within 500 ms, it replaces
     * the view, and both pending runnables load into the latest view.
     */
    private WebView mLastView = null;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
        CrashReport.postCatchedException(new Throwable("页面访问错误,url:"+failingUrl+" \n 错误码："+errorCode+" \n 描述："+description));//bugly上报错误
        log.error("页面访问错误，url:" + failingUrl);
        view.stopLoading();
        // Blanks the document so the failed content is not shown while the error page is pending.
        view.loadUrl("javascript:document.body.innerHTML=''");
        Integer errpageResId = (Integer) PowerApplication.getInstance().getRserviceInstance().getRID("R.string.errpage");
        if (errpageResId != null) {
            // Skipping the error page's own URL keeps a failing error page from rescheduling
            // itself in a loop. With no errpage ID, nothing is stored or scheduled.
            if (!failingUrl.equals(AppDefine.BASE_PATH+view.getContext().getString(errpageResId))) {
                PowerStorage pexStorage = (PowerStorage) PowerApplication.getInstance().getServiceManagerInstance().getService("pexStorage");
                // Saved under the key "failingUrl" before the error page loads.
                pexStorage.setItem(0, "failingUrl", failingUrl);
                mLastView = view;
                // Show the local error page after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Integer errpageResId = (Integer) PowerApplication.getInstance().getRserviceInstance().getRID("R.string.errpage");
                        String errpage = mLastView.getContext().getString(errpageResId);
                        mLastView.loadUrl(AppDefine.BASE_PATH + errpage);
                    }
                }, 500);
            }
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView handle a null URL itself.
        if (url == null) {
            return false;
        }

        // Every load this method starts sends this Referer, even for URLs outside WeChat.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", "https://mp.weixin.qq.com");
        try {
            // URLs with these schemes are handed to another app through ACTION_VIEW. Returning
            // true stops the WebView from loading them itself.
            if (url.startsWith("weixin://") //微信分享
                    || url.startsWith("alipays://") //支付宝
                    || url.startsWith("mailto://") //邮件
                    || url.startsWith("tel://")//电话
            ) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } else {
                // Both branches load the URL the same way. Returning true tells the WebView that
                // this method has already started the load.
                if (url.contains("https://mp.weixin.qq.com")) {
                    view.loadUrl(url, extraHeaders);
                    Log.e("url.contains","url.containsurl.containsurl.containsurl.containsurl.contains");
                } else {
                    view.loadUrl(url, extraHeaders);
                }
                return true;
            }
        } catch (Exception e) {
            // If startActivity throws, for example because no app handles the scheme, the URL is
            // loaded here with the same header.
            view.loadUrl(url, extraHeaders);
            return true;
        }
    }
}
