// Stand-in for the vivachek meter SDK (com.vivachek.nova.bleproxy), which no registry serves.
package com.vivachek.nova.bleproxy.entity;

import android.bluetooth.BluetoothDevice;

public class BaseBluetooth {
    private final BluetoothDevice device;

    public BaseBluetooth(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
