package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Stand-in for FastBle's scan callback (the real library is not served here): the calls the app
 * overrides. BleManager makes them on the main looper.
 */
public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /** Called for every advertisement, before onScanning; the app calls super, so it is concrete. */
    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
