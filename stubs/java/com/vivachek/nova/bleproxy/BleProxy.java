// Stand-in for the vivachek meter SDK (com.vivachek.nova.bleproxy), which no registry serves.
package com.vivachek.nova.bleproxy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.vivachek.nova.bleproxy.entity.BaseBluetooth;
import com.vivachek.nova.bleproxy.entity.ValueEntity;
import com.vivachek.nova.bleproxy.listener.OnBleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the adapter's bonded devices, connects to one of them and answers each send... command from a
 * meter kept in memory. Every callback is posted to the main looper as its own task.
 */
public class BleProxy {
    private static final int SCAN_START = 0, SCANNING = 1, SCAN_FINISH = 2, START_CONNECT = 3, CONNECTED = 4,
            CONNECT_FAIL = 5, DISCONNECT = 6, NOTIFY = 7, SN = 8, UNIT = 9, SET_TIME = 10, READ_TIME = 11,
            TAKE_N = 12, EXPORT = 13, DEL_RECENT = 14, DEL_ALL = 15, VERSION = 16, READ_GC = 17, SET_GC = 18,
            GKI = 19;
    private static final BleProxy INSTANCE = new BleProxy();

    private OnBleListener listener;
    private BaseBluetooth connected;
    // the meter
    private String sn = "2103150001", unit = "1", version = "1.2", info = "空腹";
    private long clock = 1262304000000L;
    private float low = 3.9f, high = 7.8f;
    private final List<ValueEntity> readings = new ArrayList<>(), gkiReadings = new ArrayList<>();

    public static BleProxy getInstance() {
        return INSTANCE;
    }

    public void setBleListener(OnBleListener listener) {
        this.listener = listener;
    }

    /** Adds a reading to the meter's history. */
    public void addReading(ValueEntity v) {
        readings.add(v);
    }

    public void addGkiReading(ValueEntity v) {
        gkiReadings.add(v);
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBleEnable() {
        return adapter().isEnabled();
    }

    public void enableBle() {
        adapter().enable();
    }

    public void scan() {
        List<BaseBluetooth> found = new ArrayList<>();
        post(SCAN_START, null, null);
        for (BluetoothDevice d : adapter().getBondedDevices()) {
            BaseBluetooth bb = new BaseBluetooth(d);
            found.add(bb);
            post(SCANNING, bb, null);
        }
        post(SCAN_FINISH, null, found);
    }

    public void connect(String address) {
        post(START_CONNECT, null, null);
        for (BluetoothDevice d : adapter().getBondedDevices()) {
            if (d.getAddress().equals(address)) {
                post(CONNECTED, new BaseBluetooth(d), null);
                return;
            }
        }
        post(CONNECT_FAIL, null, null);
    }

    public void notify(BaseBluetooth bb) {
        post(NOTIFY, bb, null);
    }

    public void destroy() {
        if (connected == null) return;
        connected = null;
        post(DISCONNECT, null, null);
    }

    public void sendSn(BaseBluetooth bb) {
        post(SN, bb, null);
    }

    public void sendUnit(BaseBluetooth bb) {
        post(UNIT, bb, null);
    }

    public void sendSetTime(BaseBluetooth bb) {
        post(SET_TIME, bb, null);
    }

    public void sendReadDeviceTime(BaseBluetooth bb) {
        post(READ_TIME, bb, null);
    }

    public void sendTakeNHistory(BaseBluetooth bb, int n) {
        post(TAKE_N, bb, n);
    }

    public void sendExportHistory(BaseBluetooth bb) {
        post(EXPORT, bb, null);
    }

    public void sendDeleteRecentRecord(BaseBluetooth bb) {
        post(DEL_RECENT, bb, null);
    }

    public void sendDeleteHistory(BaseBluetooth bb) {
        post(DEL_ALL, bb, null);
    }

    public void sendDeviceVersion(BaseBluetooth bb) {
        post(VERSION, bb, null);
    }

    public void sendReadGlucoseConcentration(BaseBluetooth bb) {
        post(READ_GC, bb, null);
    }

    public void sendSetGlucoseConcentration(BaseBluetooth bb, int[] high, int[] low) {
        post(SET_GC, bb, new int[][]{high, low});
    }

    public void sendGetGKIByHistory(BaseBluetooth bb) {
        post(GKI, bb, null);
    }

    private void post(final int cmd, final BaseBluetooth bb, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer(cmd, bb, arg);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void answer(int cmd, BaseBluetooth bb, Object arg) {
        OnBleListener l = listener;
        switch (cmd) {
            case SCAN_START: l.onScanStart(); return;
            case SCANNING: l.onScanning(bb); return;
            case SCAN_FINISH: l.onScanFinish((List<BaseBluetooth>) arg); return;
            case START_CONNECT: l.onStartConnect(); return;
            case CONNECTED: connected = bb; l.onConnectSuccess(bb); return;
            case CONNECT_FAIL: l.onConnectFail("device not found"); return;
            case DISCONNECT: l.onDisconnect("disconnected", true); return;
        }
        if (bb == null || bb != connected) {
            l.writeCmdFail();
            return;
        }
        switch (cmd) {
            case NOTIFY: l.openNotifySuccess(bb); break;
            case SN: l.responseSn(bb, sn); break;
            case UNIT: l.responseUnit(bb, unit); break;
            case SET_TIME: clock = System.currentTimeMillis(); l.responseSetTimeSuccess(bb); break;
            case READ_TIME: l.responseReadTime(bb, clock); break;
            case TAKE_N:
                int n = Math.min((Integer) arg, readings.size());
                l.responseHistory(bb, new ArrayList<>(readings.subList(readings.size() - n, readings.size())));
                break;
            case EXPORT: l.responseHistory(bb, new ArrayList<>(readings)); break;
            case DEL_RECENT:
                if (!readings.isEmpty()) readings.remove(readings.size() - 1);
                l.onDeleteRecentDataSuccess();
                break;
            case DEL_ALL: readings.clear(); l.onDeleteHistorySuccess(); break;
            case VERSION: l.responseDeviceVersion(bb, version); break;
            case READ_GC: l.responseReadGlucoseConcentration(bb, low, high, info); break;
            case SET_GC:
                int[][] v = (int[][]) arg;
                high = v[0][0];
                low = v[1][0];
                l.responseSetGlucoseConcentrationSuccess(bb);
                break;
            case GKI: l.responseGKIHistory(bb, new ArrayList<>(gkiReadings)); break;
        }
    }
}
