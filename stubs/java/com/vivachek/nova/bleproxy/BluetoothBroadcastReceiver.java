// Stand-in for the vivachek meter SDK (com.vivachek.nova.bleproxy), which no registry serves.
package com.vivachek.nova.bleproxy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Turns the adapter's broadcasts into opened / closed / device disconnected. */
public abstract class BluetoothBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            bluetoothDeviceDisconnected();
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_ON) bluetoothIsOpen();
            else if (state == BluetoothAdapter.STATE_OFF) bluetoothIsClose();
        }
    }

    protected abstract void bluetoothIsOpen();

    protected abstract void bluetoothIsClose();

    protected abstract void bluetoothDeviceDisconnected();
}
