/*
 * Imitates FastBle's BleManager over the packs of bms.standin. Every call and reply goes through
 * one Handler on the main looper, and links are kept in a map keyed by the upper-case MAC. Scan
 * reports are posted with the SCAN token, so cancelScan can drop just those. A link must exist,
 * made by connect, before notify and write reach a pack, and each write's reply comes back through
 * the notify or indicate callback stored on that link.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import bms.standin.BmsPack;
import bms.standin.BmsStandIn;

/**
 * Stand-in for FastBle's BleManager (the real library is not served here): the members the app
 * calls. Bluetooth on/off goes through Android's BluetoothAdapter; the radio side is the BMS
 * stand-in (bms.standin), whose packs are what a scan finds and what a link talks to. Every
 * callback is posted to the main looper, as the real library does.
 */
public class BleManager {

    private static final BleManager INSTANCE = new BleManager();
    private static final int SPLIT = 20;
    private static final long FIRST_REPORT_MS = 200, NEXT_REPORT_MS = 100;
    private static final Object SCAN = new Object();

    /** One live link: the device, its gatt callback and the notify/indicate subscriptions. */
    private static class Link {
        final BleDevice device;
        final BleGattCallback gatt;
        final BmsPack pack;
        BleNotifyCallback notify;
        BleIndicateCallback indicate;

        Link(BleDevice device, BleGattCallback gatt, BmsPack pack) {
            this.device = device;
            this.gatt = gatt;
            this.pack = pack;
        }
    }

    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private BluetoothAdapter bluetoothAdapter;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private Handler handler;
    private BleScanCallback scanCallback;
    private List<BleDevice> scanResults;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * The Application argument is ignored here; the real library keeps it as its context and gets
     * Bluetooth services from it.
     */
    public void init(Application app) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void enableBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
        }
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    /**
     * Reports each stand-in pack that matches the rule shortly after the start (onLeScan, then
     * onScanning), and the list found when the rule's time-out has passed.
     */
    public void scan(final BleScanCallback callback) {
        if (!isBlueEnable() || scanCallback != null) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        final List<BleDevice> found = new ArrayList<>();
        scanCallback = callback;
        scanResults = found;
        post(() -> callback.onScanStarted(true));
        long delay = FIRST_REPORT_MS;
        for (final BmsPack pack : BmsStandIn.packs()) {
            if (!matches(pack)) {
                continue;
            }
            postScan(() -> {
                if (!pack.isInRange()) {
                    return;
                }
                BleDevice device = new BleDevice(pack.mac, pack.name, pack.rssi);
                found.add(device);
                callback.onLeScan(device);
                callback.onScanning(device);
            }, delay);
            delay += NEXT_REPORT_MS;
        }
        postScan(this::cancelScan, scanRule.getScanTimeOut());
    }

    private boolean matches(BmsPack pack) {
        UUID[] uuids = scanRule.getServiceUuids();
        if (uuids != null && uuids.length > 0
                && !Arrays.asList(uuids).contains(UUID.fromString(BmsPack.SERVICE))) {
            return false;
        }
        String mac = scanRule.getDeviceMac();
        if (mac != null && !mac.isEmpty() && !mac.equalsIgnoreCase(pack.mac)) {
            return false;
        }
        String[] names = scanRule.getDeviceNames();
        if (names == null || names.length == 0) {
            return true;
        }
        for (String name : names) {
            if (name != null && pack.name != null
                    && (scanRule.isFuzzy() ? pack.name.contains(name) : pack.name.equals(name))) {
                return true;
            }
        }
        return false;
    }

    /** Ends a running scan at once: onScanFinished gets what was found so far. */
    public void cancelScan() {
        final BleScanCallback callback = scanCallback;
        final List<BleDevice> found = scanResults;
        if (callback != null) {
            scanCallback = null;
            scanResults = null;
            main().removeCallbacksAndMessages(SCAN);
            post(() -> callback.onScanFinished(found));
        }
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        BmsPack pack = BmsStandIn.pack(mac);
        return connect(new BleDevice(mac, pack == null ? null : pack.name, pack == null ? 0 : pack.rssi), callback);
    }

    /**
     * onStartConnect, then onConnectSuccess when a stand-in pack with this MAC is in range and
     * Bluetooth is on, else onConnectFail. The stand-in has no BluetoothGatt: null is returned and
     * passed on.
     */
    public BluetoothGatt connect(final BleDevice device, final BleGattCallback callback) {
        post(callback::onStartConnect);
        post(() -> {
            final BmsPack pack = BmsStandIn.pack(device.getMac());
            if (!isBlueEnable() || pack == null || !pack.isInRange()) {
                callback.onConnectFail(device, new BleException("connect fail: " + device.getMac()));
                return;
            }
            final String key = key(device);
            links.put(key, new Link(device, callback, pack));
            pack.onLinkLost = () -> post(() -> {
                Link lost = links.remove(key);
                if (lost != null) {
                    lost.pack.onLinkLost = null;
                    lost.gatt.onDisConnected(false, lost.device, null, BluetoothGatt.GATT_FAILURE);
                }
            });
            callback.onConnectSuccess(device, null, BluetoothGatt.GATT_SUCCESS);
        });
        return null;
    }

    public boolean isConnected(BleDevice device) {
        return device != null && isConnected(device.getMac());
    }

    public boolean isConnected(String mac) {
        return mac != null && links.containsKey(mac.toUpperCase());
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Link link : links.values()) {
            devices.add(link.device);
        }
        return devices;
    }

    public void disconnect(BleDevice device) {
        final Link link = device == null ? null : links.remove(key(device));
        if (link != null) {
            link.pack.onLinkLost = null;
            post(() -> link.gatt.onDisConnected(true, link.device, null, BluetoothGatt.GATT_SUCCESS));
        }
    }

    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links.values())) {
            disconnect(link.device);
        }
    }

    /** Drops every link and pending callback without reporting, and stops the scan. */
    public void destroy() {
        for (Link link : links.values()) {
            link.pack.onLinkLost = null;
        }
        links.clear();
        scanCallback = null;
        scanResults = null;
        main().removeCallbacksAndMessages(null);
    }

    public void notify(BleDevice device, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        post(() -> {
            Link link = link(device, uuidService, uuidNotify, BmsPack.NOTIFY);
            if (link == null) {
                callback.onNotifyFailure(new BleException("notify: no such characteristic on a connected device"));
            } else {
                link.notify = callback;
                callback.onNotifySuccess();
            }
        });
    }

    public void indicate(BleDevice device, String uuidService, String uuidIndicate, final BleIndicateCallback callback) {
        post(() -> {
            Link link = link(device, uuidService, uuidIndicate, BmsPack.NOTIFY);
            if (link == null) {
                callback.onIndicateFailure(new BleException("indicate: no such characteristic on a connected device"));
            } else {
                link.indicate = callback;
                callback.onIndicateSuccess();
            }
        });
    }

    public boolean stopNotify(BleDevice device, String uuidService, String uuidNotify) {
        Link link = link(device, uuidService, uuidNotify, BmsPack.NOTIFY);
        if (link == null) {
            return false;
        }
        link.notify = null;
        return true;
    }

    public boolean stopIndicate(BleDevice device, String uuidService, String uuidIndicate) {
        Link link = link(device, uuidService, uuidIndicate, BmsPack.NOTIFY);
        if (link == null) {
            return false;
        }
        link.indicate = null;
        return true;
    }

    /**
     * Writes data in packets of at most 20 bytes: each packet reaches the pack, then
     * onWriteSuccess(current, total, packet); the pack's reply comes back as notifications.
     */
    public void write(BleDevice device, String uuidService, String uuidWrite, final byte[] data, final BleWriteCallback callback) {
        post(() -> {
            Link link = link(device, uuidService, uuidWrite, BmsPack.WRITE);
            if (link == null || data == null || data.length == 0) {
                callback.onWriteFailure(new BleException(link == null
                        ? "write: no such characteristic on a connected device" : "write: no data"));
                return;
            }
            int total = (data.length + SPLIT - 1) / SPLIT;
            for (int i = 0; i < total; i++) {
                byte[] packet = Arrays.copyOfRange(data, i * SPLIT, Math.min(data.length, (i + 1) * SPLIT));
                List<byte[]> reply = link.pack.receive(packet);
                callback.onWriteSuccess(i + 1, total, packet);
                for (final byte[] chunk : reply) {
                    post(() -> {
                        if (link.notify != null) {
                            link.notify.onCharacteristicChanged(chunk);
                        }
                        if (link.indicate != null) {
                            link.indicate.onCharacteristicChanged(chunk);
                        }
                    });
                }
            }
        });
    }

    /** The live link of a device when it offers this service and characteristic, else null. */
    private Link link(BleDevice device, String uuidService, String uuidChara, String chara) {
        Link link = device == null ? null : links.get(key(device));
        return link != null && BmsPack.SERVICE.equalsIgnoreCase(uuidService)
                && chara.equalsIgnoreCase(uuidChara) ? link : null;
    }

    private static String key(BleDevice device) {
        return device.getMac().toUpperCase();
    }

    private Handler main() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void post(Runnable r) {
        main().post(r);
    }

    private void postScan(Runnable r, long delayMs) {
        main().postAtTime(r, SCAN, SystemClock.uptimeMillis() + delayMs);
    }
}
