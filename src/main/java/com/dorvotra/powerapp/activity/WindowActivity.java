/*
 * Shows the web app full screen in a WebView and exposes each service held by the application's
 * ServiceManager to JavaScript under its map key. The activity registers itself for a handle id,
 * and the page URL carries that id so the page can pass it back to the services. Pages load from
 * the server at AppDefine.IP in run mode 0, and from the run directory on disk otherwise.
 */
package com.dorvotra.powerapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.core.BaseService;
import com.dorvotra.powerapp.core.PowerAssetManager;
import com.dorvotra.powerapp.core.ServiceManager;
import com.dorvotra.powerapp.service.PowerFace;
import com.dorvotra.powerapp.webview.PowerWebChromeClient;
import com.dorvotra.powerapp.webview.PowerWebViewClient;

import java.util.Map;

/** Hosts the web app in a WebView with the JavaScript services; its page gets the handle id. */
public class WindowActivity extends Activity {
    private WebView webView;
    private int handleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts full screen; setStateBarVis clears this flag to bring the status bar back.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // run mode 1 loads pages from the files dir
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new PowerWebViewClient(this, webView));
        webView.setWebChromeClient(new PowerWebChromeClient());
        ServiceManager manager = PowerApplication.getInstance().getServiceManagerInstance();
        // Interfaces are added before loadUrl so the first page already has them. Each key, such
        // as pexStorage, becomes a global object name in the page.
        for (Map.Entry<String, BaseService> e : manager.getServices().entrySet()) {
            webView.addJavascriptInterface(e.getValue(), e.getKey());
        }
        // Each created activity gets a new id. For example, the first one gets handleId=1, so the
        // page loads index.html?handleId=1.
        handleId = manager.registerActivity(this);
        String page = "index.html?handleId=" + handleId;
        if (AppDefine.getmRunMode() == 0) {
            webView.loadUrl("http://" + AppDefine.IP + "/" + page);
        } else {
            webView.loadUrl("file://" + PowerAssetManager.getRunDir(this) + page);
        }
    }

    /** Runs js in the page on the UI thread; services call it from other threads. */
    public void execScript(final String js) {
        // evaluateJavascript must run on the UI thread, so the script is posted there and runs
        // after execScript has returned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    public void setStateBarVis() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the two face request codes are handed to the pexFace service, which receives the
        // same code.
        if (requestCode == PowerFace.LIVE_DET || requestCode == PowerFace.OCR_DET) {
            PowerFace pexFace = (PowerFace) PowerApplication.getInstance().getServiceManagerInstance().getService("pexFace");
            pexFace.requestPermission(requestCode);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown, so a service that looks up this handle id gets null instead
        // of a destroyed activity.
        PowerApplication.getInstance().getServiceManagerInstance().unregisterActivity(handleId);
        super.onDestroy();
    }
}
