package com.clj.fastble.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for FastBle's BleDevice: a device seen by a scan or named by MAC. It holds plain
 * fields only, so Gson can serialise it; getDevice asks the adapter for the BluetoothDevice.
 */
public class BleDevice {

    private final String mac;
    private final String name;
    private final int rssi;

    public BleDevice(String mac, String name, int rssi) {
        this.mac = mac;
        this.name = name;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return name + mac;
    }

    public int getRssi() {
        return rssi;
    }

    public BluetoothDevice getDevice() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }
}
