/*
 * Extends the library's BluetoothClient and is shared as one lazily created instance. It fixes the
 * scan and connect options and sends write, read, notify and indicate to one service and
 * characteristic pair. setUUIDS chooses that pair and must be called before any I/O, otherwise the
 * UUID fields are null. Mode 1 selects service ffe0 with ffe1 for both writing and reading; any
 * other mode selects ff00, with ff02 for writing and ff01 for reading and notifications.
 */
package com.zenreno.grenergy.entity;

import android.content.Context;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.UUID;

public class BluetoothClientSingleGrenergy extends BluetoothClient {
    /**
     * Created by the first getInstance call, which is the only call whose Context is kept.
     */
    private static BluetoothClientSingleGrenergy instance;
    public static final UUID rwServiceUUID_1 = UUID
            .fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID rwCharaUUID_1 = UUID
            .fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID readCharaUUID_1 = UUID
            .fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    //-----ff00
    public static final UUID rwServiceUUID_2 = UUID
            .fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID rwCharaUUID_2 = UUID
            .fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID readCharaUUID_2 = UUID
            .fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public UUID rwServiceUUID;
    public UUID rwCharaUUID;
    public UUID readCharaUUID;
    /**
     * Scans BLE devices only, for 3000 ms, run 2 times.
     */
    private SearchRequest mSearchRequest = new SearchRequest.Builder()
            .searchBluetoothLeDevice(3000, 2).build();
    /**
     * Up to 2 connect retries with a 10000 ms timeout, and up to 3 service-discovery retries with
     * 4000 ms each.
     */
    private BleConnectOptions mConnectOptions = new BleConnectOptions.Builder().setConnectRetry(2).setConnectTimeout(10000)
            .setServiceDiscoverRetry(3).setServiceDiscoverTimeout(4000).build();

    public BluetoothClientSingleGrenergy(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static BluetoothClientSingleGrenergy getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothClientSingleGrenergy(context);
        }
        return instance;
    }

    @Override
    public void connect(String mac, BleConnectResponse bleConnectResponse) {
        // The caller cannot pass connect options through this signature; mConnectOptions is always
        // used.
        super.connect(mac, mConnectOptions, bleConnectResponse);
    }

    public void setUUIDS(int mode) {
        // Only 0x01 selects the ffe0 set; every other value falls to the ff00 set.
        if (mode == 0x01) {
            rwServiceUUID = rwServiceUUID_1;
            rwCharaUUID = rwCharaUUID_1;
            readCharaUUID = readCharaUUID_1;
        } else {
            rwServiceUUID = rwServiceUUID_2;
            rwCharaUUID = rwCharaUUID_2;
            readCharaUUID = readCharaUUID_2;
        }
    }

    public void search(SearchResponse searchResponse) {
        super.search(mSearchRequest, searchResponse);
    }

    public void write(String mac, byte[] bytes, BleWriteResponse response) {
        super.write(mac, rwServiceUUID, rwCharaUUID, bytes, response);
    }

    public void read(String mac, BleReadResponse response) {
        super.read(mac, rwServiceUUID, readCharaUUID, response);
    }

    /**
     * Notify and indicate subscribe on readCharaUUID, not on the write characteristic; in mode 1
     * the two are the same ffe1.
     */
    public void notify(String mac, BleNotifyResponse response) {
        super.notify(mac, rwServiceUUID, readCharaUUID, response);
    }

    public void indicate(String mac, BleNotifyResponse response) {
        super.indicate(mac, rwServiceUUID, readCharaUUID, response);
    }

}
