/*
 * Robolectric test that starts PayTestServer before each test, resolves the app's launcher
 * activity from the package manager and runs it through setup. It checks the page URL built from
 * AppDefine.IP and the handle, and that the service manager maps the handle to the activity. It
 * checks that each of the five JavaScript interfaces is the registered service of that name, then
 * runs a storage round trip and a script evaluation. Finally it checks that destroying the
 * activity removes the handle.
 */
package com.dorvotra.powerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerStorage;
import com.dorvotra.powerapp.service.PowerWidgetOne;
import com.lanrifen.ecpaysdk.PayTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/** The README's start command: launches the app's launcher activity with the stub server running. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = PayTestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherStartsWithServices() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by name, so the test follows whatever the manifest
        // declares.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // The cast makes the test fail if the launcher is not a WindowActivity.
        WindowActivity a = (WindowActivity) c.get();
        int h = AppTest.handle(a);
        assertEquals("http://" + AppDefine.IP + "/index.html?handleId=" + h, shadowOf(AppTest.webView(a)).getLastLoadedUrl());
        assertSame(a, PowerApplication.getInstance().getServiceManagerInstance().getActivity(h));
        WebView w = AppTest.webView(a);
        for (String n : new String[]{"pexStorage", "pexPay", "pexFace", "pexVivaCheckBla", "pexWidgetOne"}) {
            assertSame(AppTest.service(n), shadowOf(w).getJavascriptInterface(n));
        }
        assertEquals("1", ((PowerWidgetOne) shadowOf(w).getJavascriptInterface("pexWidgetOne")).getPlatform(h));
        PowerStorage s = (PowerStorage) shadowOf(w).getJavascriptInterface("pexStorage");
        s.setItem(h, "k", "v");
        assertEquals("v", s.getItem(h, "k"));
        a.execScript("f(1)");
        assertEquals("f(1)", AppTest.lastJs(a));
        // Drives the lifecycle to onDestroy, after which the handle must map to null.
        c.destroy();
        assertNull(PowerApplication.getInstance().getServiceManagerInstance().getActivity(h));
    }
}
