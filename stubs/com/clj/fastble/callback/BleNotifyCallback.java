package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Stand-in for FastBle's notify callback: the calls the app overrides. BleManager makes them on
 * the main looper; each BMS reply chunk (at most 20 bytes) comes through onCharacteristicChanged.
 */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
