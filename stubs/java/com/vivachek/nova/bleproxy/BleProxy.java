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
        post(() -> listener.onScanStart());
        for (BluetoothDevice d : adapter().getBondedDevices()) {
            BaseBluetooth bb = new BaseBluetooth(d);
            found.add(bb);
            post(() -> listener.onScanning(bb));
        }
        post(() -> listener.onScanFinish(found));
    }

    public void connect(String address) {
        post(() -> listener.onStartConnect());
        for (BluetoothDevice d : adapter().getBondedDevices()) {
            if (d.getAddress().equals(address)) {
                BaseBluetooth bb = new BaseBluetooth(d);
                post(() -> {
                    connected = bb;
                    listener.onConnectSuccess(bb);
                });
                return;
            }
        }
        post(() -> listener.onConnectFail("device not found"));
    }

    public void notify(BaseBluetooth bb) {
        reply(bb, () -> listener.openNotifySuccess(bb));
    }

    public void destroy() {
        if (connected == null) return;
        connected = null;
        post(() -> listener.onDisconnect("disconnected", true));
    }

    public void sendSn(BaseBluetooth bb) {
        reply(bb, () -> listener.responseSn(bb, sn));
    }

    public void sendUnit(BaseBluetooth bb) {
        reply(bb, () -> listener.responseUnit(bb, unit));
    }

    public void sendSetTime(BaseBluetooth bb) {
        reply(bb, () -> {
            clock = System.currentTimeMillis();
            listener.responseSetTimeSuccess(bb);
        });
    }

    public void sendReadDeviceTime(BaseBluetooth bb) {
        reply(bb, () -> listener.responseReadTime(bb, clock));
    }

    public void sendTakeNHistory(BaseBluetooth bb, int n) {
        reply(bb, () -> {
            int k = Math.min(n, readings.size());
            listener.responseHistory(bb, new ArrayList<>(readings.subList(readings.size() - k, readings.size())));
        });
    }

    public void sendExportHistory(BaseBluetooth bb) {
        reply(bb, () -> listener.responseHistory(bb, new ArrayList<>(readings)));
    }

    public void sendDeleteRecentRecord(BaseBluetooth bb) {
        reply(bb, () -> {
            if (!readings.isEmpty()) readings.remove(readings.size() - 1);
            listener.onDeleteRecentDataSuccess();
        });
    }

    public void sendDeleteHistory(BaseBluetooth bb) {
        reply(bb, () -> {
            readings.clear();
            listener.onDeleteHistorySuccess();
        });
    }

    public void sendDeviceVersion(BaseBluetooth bb) {
        reply(bb, () -> listener.responseDeviceVersion(bb, version));
    }

    public void sendReadGlucoseConcentration(BaseBluetooth bb) {
        reply(bb, () -> listener.responseReadGlucoseConcentration(bb, low, high, info));
    }

    public void sendSetGlucoseConcentration(BaseBluetooth bb, int[] high, int[] low) {
        reply(bb, () -> {
            this.high = high[0];
            this.low = low[0];
            listener.responseSetGlucoseConcentrationSuccess(bb);
        });
    }

    public void sendGetGKIByHistory(BaseBluetooth bb) {
        reply(bb, () -> listener.responseGKIHistory(bb, new ArrayList<>(gkiReadings)));
    }

    private void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Posts a command's answer, which runs only if bb is still the connected meter; else writeCmdFail. */
    private void reply(BaseBluetooth bb, Runnable answer) {
        post(() -> {
            if (bb == null || bb != connected) {
                listener.writeCmdFail();
            } else {
                answer.run();
            }
        });
    }
}
