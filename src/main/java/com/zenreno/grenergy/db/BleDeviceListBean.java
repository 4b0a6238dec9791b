/*
 * Pairs a MAC with a name and has no setters. BleDeviceController.searchAll builds these from
 * rows, and its insertOrReplace writes both fields.
 */
package com.zenreno.grenergy.db;

/**
 * A saved ("my") device, keyed by MAC.
 */
public class BleDeviceListBean {

    private String bleMacAddress;
    private String bleName;

    public BleDeviceListBean(String bleMacAddress, String bleName) {
        this.bleMacAddress = bleMacAddress;
        this.bleName = bleName;
    }

    public String getBleMacAddress() {
        return bleMacAddress;
    }

    public String getBleName() {
        return bleName;
    }
}
