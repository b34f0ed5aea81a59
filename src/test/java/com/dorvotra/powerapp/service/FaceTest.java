/*
 * Robolectric tests for the face service. Each test starts PayTestServer and a WindowActivity,
 * takes the pexFace service and reads the outcome from the last script the activity evaluated.
 * start() calls startFaceSdk with the server's face/live URL, the given app id and the callback
 * name "cb". The tests drive the flow through the library's static liveness callback. They check
 * the reported code, the returned fields, the files written under the app's files dir, and the
 * permission request that leads to the capture activity.
 */
package com.dorvotra.powerapp.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvotra.powerapp.AppTest;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.lanrifen.ecpaysdk.PayTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import cn.cloudwalk.libproject.BestFaceActivity;
import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.LiveStartActivity;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {
    StubServer s;
    WindowActivity a;
    PowerFace f;

    @Before
    public void setUp() {
        s = PayTestServer.start();
        a = AppTest.start();
        f = AppTest.service("pexFace");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    void start(String appId) {
        f.startFaceSdk(AppTest.handle(a), s.url() + "face/live", appId, "key", "lic", "cb");
    }

    int code() {
        String js = AppTest.lastJs(a);
        // Returns -1 when no script has been evaluated yet, so a waiting loop sees no code at
        // first.
        return js == null ? -1 : js().getIntValue("code");
    }

    JSONObject js() {
        String js = AppTest.lastJs(a);
        // Drops the first three characters and the last one, so a script cb({"code":0}) becomes
        // {"code":0}, matching the "cb" callback name passed in start.
        return JSON.parseObject(js.substring(3, js.length() - 1));
    }

    @Test
    public void licence() {
        start("id");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(LiveStartActivity.class.getName(), i.getComponent().getClassName());
        // With app id "id", the started activity finishes during setup and the code becomes 1.
        assertTrue(Robolectric.buildActivity(LiveStartActivity.class, i).setup().get().isFinishing());
        assertEquals(1, code());
    }

    @Test
    public void server() throws Exception {
        start("id");
        Bulider.frontDetectCallback.onLivenessSuccess(new byte[]{1, 2}, "i1", new byte[]{3}, "i2", new byte[]{4});
        // Checking through waitFor lets the report arrive after the callback has returned.
        PayTestServer.waitFor(() -> code() == 0);
        JSONObject o = js();
        assertEquals("AQI=", o.getString("bestface"));
        assertEquals("Aw==", o.getString("nextface"));
        assertEquals("BA==", o.getString("clipedBestface"));
        assertEquals("i2", o.getString("nextInfo"));
        // Takes the first subdirectory of the files dir's cloudwalk folder, where all five capture
        // files must exist.
        File d = new File(a.getFilesDir(), "cloudwalk").listFiles()[0];
        for (String n : "bestface.jpg nextface.jpg clipedbestface.jpg bestfaceInfo.txt nextfaceInfo.txt".split(" "))
            assertTrue(n, new File(d, n).exists());
        assertEquals("i1", new String(java.nio.file.Files.readAllBytes(new File(d, "bestfaceInfo.txt").toPath())));
        // An empty app id together with a null clipped image leads to code 2, and a cancel then
        // gives code 3 at once.
        start("");
        Bulider.frontDetectCallback.onLivenessSuccess(new byte[]{1}, "i1", new byte[]{3}, "i2", null);
        PayTestServer.waitFor(() -> code() == 2);
        Bulider.frontDetectCallback.onLivenessCancel();
        assertEquals(3, code());
    }

    @Test
    public void permission() {
        // The activity is set directly so that requestPermission can run without startFaceSdk.
        f.activity = a;
        f.requestPermission(PowerFace.LIVE_DET);
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(PowerFace.LIVE_DET, r.requestCode);
        assertTrue(Arrays.asList(r.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED, so the result reports the permissions as granted
        // and the capture activity starts.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{0, 0, 0});
        assertEquals(BestFaceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
