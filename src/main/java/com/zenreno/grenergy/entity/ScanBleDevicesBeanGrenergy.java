package com.zenreno.grenergy.entity;

import com.clj.fastble.data.BleDevice;

/**
 * A scanned device; the check state starts as "saved in the local database".
 */
public class ScanBleDevicesBeanGrenergy {

    private boolean checkState;
    private BleDevice bleDevice;

    public ScanBleDevicesBeanGrenergy(boolean isLocal, BleDevice bleDevice) {
        this.checkState = isLocal;
        this.bleDevice = bleDevice;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public boolean isCheckState() {
        return checkState;
    }

    public void setCheckState(boolean checkState) {
        this.checkState = checkState;
    }
}
