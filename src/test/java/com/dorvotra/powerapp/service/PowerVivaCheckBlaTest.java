/*
 * Runs PowerVivaCheckBla, fetched as service "pexVivaCheckBla", under Robolectric against a
 * shadowed Bluetooth adapter holding one bonded device named "Meter", and checks the strings
 * AppTest.lastJs reports for the WindowActivity. setUp grants permissions, enables the adapter and
 * sets up the device before the activity starts, then turns on the GPS provider and drains the
 * main looper. step() runs one queued main-looper task, so a sequence of posted states can be
 * checked one by one. js() drains everything and returns only the final string.
 */
package com.dorvotra.powerapp.service;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.dorvotra.powerapp.AppTest;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.vivachek.nova.bleproxy.BleProxy;
import com.vivachek.nova.bleproxy.entity.ValueEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PowerVivaCheckBlaTest {
    /**
     * R is the shared prefix of every scanResult string; each test appends an optional devices
     * array and a state, then closes with "})".
     */
    static final String ADDR = "00:11:22:33:44:55", R = "scanResult({\"code\":0,";
    /**
     * The same set is granted in setUp and revoked in denied(), so the service's permission check
     * must be made when scanning, not at startup.
     */
    static final String[] P = {BLUETOOTH, BLUETOOTH_ADMIN, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION,
            READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    WindowActivity a;
    PowerVivaCheckBla s;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(P);
        BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice d = ad.getRemoteDevice(ADDR);
        shadowOf(d).setName("Meter");
        // This bonded set is exactly what scan() expects in the devices array: one entry with this
        // address and the name set above.
        shadowOf(ad).setBondedDevices(Collections.singleton(d));
        shadowOf(ad).setEnabled(true);
        a = AppTest.start();
        shadowOf(a.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        s = AppTest.service("pexVivaCheckBla");
        // Drains work queued by startup, so the first step() in a test returns the service's own
        // first output.
        js();
    }

    /**
     * runOneTask runs only the head of the queue, so each call observes one posted callback; if
     * the service merged two callbacks into one task, the sequence checked by scan() would shift.
     */
    String step() {
        shadowOf(Looper.getMainLooper()).runOneTask();
        return AppTest.lastJs(a);
    }

    /**
     * idle() also runs tasks that other tasks post, so only the last callback of a burst is
     * visible to the caller.
     */
    String js() {
        shadowOf(Looper.getMainLooper()).idle();
        return AppTest.lastJs(a);
    }

    @Test
    public void scan() {
        s.scanDevice(AppTest.handle(a));
        String dev = "\"devices\":[{\"address\":\"" + ADDR + "\",\"name\":\"Meter\"}],";
        // State 0 is reported before any device is listed; states 1 and 2 then both carry the
        // bonded device.
        assertEquals(R + "\"state\":0})", step());
        assertEquals(R + dev + "\"state\":1})", step());
        assertEquals(R + dev + "\"state\":2})", step());
    }

    @Test
    public void meter() {
        s.scanDevice(AppTest.handle(a));
        js();
        s.connectDevice(ADDR);
        // Connecting reports 0, 1 and then 4 as separate tasks; every meter command below is
        // issued only after 4.
        assertEquals("connectResult(0)", step());
        assertEquals("connectResult(1)", step());
        assertEquals("connectResult(4)", step());
        // Readings go into the BleProxy.getInstance() singleton in time order, so r1 (time 1000)
        // precedes r2 (time 2000) in every history.
        BleProxy.getInstance().addReading(new ValueEntity(5.6f, 1000, 1));
        BleProxy.getInstance().addReading(new ValueEntity(7.2f, 2000, 1));
        BleProxy.getInstance().addGkiReading(new ValueEntity(1.5f, 3000, 2));
        String r1 = "{\"time\":1000,\"type\":1,\"value\":5.6}", r2 = "{\"time\":2000,\"type\":1,\"value\":7.2}";
        s.readSn();
        assertEquals("responseSn(\"2103150001\")", js());
        s.readUnit();
        assertEquals("responseUnit(\"1\")", js());
        s.readTime();
        String t0 = js();
        s.setTime();
        assertEquals("responseSetTimeSuccess(0)", js());
        s.readTime();
        String t1 = js();
        // t1 must differ from t0, so setTime has to change the clock value that readTime reports.
        assertTrue(t1, t1.matches("responseReadTime\\(\\d+\\)") && !t1.equals(t0));
        s.getHistoryByNum(1);
        // Asking for one record returns the newest, r2, not the first added.
        assertEquals("responseHistory([" + r2 + "])", js());
        s.getAllHistory();
        assertEquals("responseHistory([" + r1 + "," + r2 + "])", js());
        s.deleteRecentRecord();
        // Deleting the recent record removes r2, so only r1 remains below.
        assertEquals("onDeleteRecentDataSuccess()", js());
        s.getAllHistory();
        assertEquals("responseHistory([" + r1 + "])", js());
        s.deleteAllHistory();
        assertEquals("onDeleteHistorySuccess()", js());
        s.getAllHistory();
        // An emptied history is sent as an empty array, not as null.
        assertEquals("responseHistory([])", js());
        s.getVersion();
        assertEquals("responseDeviceVersion(\"1.2\")", js());
        s.getGC();
        assertEquals("responseReadGlucoseConcentration({\"high\":7.8,\"info\":\"空腹\",\"low\":3.9})", js());
        s.setGC(10, 4);
        assertEquals("responseSetGlucoseConcentrationSuccess()", js());
        s.getGC();
        // The pattern accepts both 10 and 10.0 because the numbers may be serialised as ints or as
        // floats.
        assertTrue(js().matches(".*\"high\":10(\\.0)?,.*\"low\":4(\\.0)?}\\)"));
        s.getGKIHistory();
        // The GKI reading survives deleteAllHistory, so the GKI history is kept apart from the
        // glucose history.
        assertEquals("responseGKIHistory([{\"time\":3000,\"type\":2,\"value\":1.5}])", js());
        s.disConnect();
        assertEquals("connectResult(3)", js());
        s.readSn();
        // Once disconnected (state 3), a command answers connectResult(3) instead of data.
        assertEquals("connectResult(3)", js());
    }

    @Test
    public void denied() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(P);
        s.scanDevice(AppTest.handle(a));
        // With permissions denied, the scan reports state -3 without listing devices.
        assertEquals(R + "\"state\":-3})", js());
    }

    @Test
    public void adapterOff() {
        s.scanDevice(AppTest.handle(a));
        // Scanning twice is what lets the receiver count below check for duplicate registration.
        s.scanDevice(AppTest.handle(a));
        js();
        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        // a second scan registers no second receiver
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(off).size());
        a.sendBroadcast(off);
        // An adapter STATE_OFF broadcast is turned into scan state -2.
        assertEquals(R + "\"state\":-2})", js());
    }
}
