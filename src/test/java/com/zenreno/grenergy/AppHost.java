package com.zenreno.grenergy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.zenreno.grenergy.ui_grenergy.activity.MainV2ActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ScanBleDevicesActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.StartPageActivityGrenergy;
import com.zenreno.grenergy.util.BleUtils;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.ToastUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import bms.standin.BmsStandIn;

/** The host's part in tests: the user's permissions, Bluetooth and GPS on, and starting what Android would start. */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh device world: the default stand-in packs, Bluetooth and GPS on, permissions granted. */
    public static void prepare() {
        BmsStandIn.reset();
        // what a fresh process would hold: no device, no queued command, no earlier pack's reading
        BluetoothUtil_V1.getInstance().setBleDevice(null);
        BluetoothUtil_V1.getInstance().setBaseInfoCMDEntity(null);
        BluetoothUtil_V1.mDataQueue.clear();
        BleUtils.bleList.clear();
        ToastUtils.getInstance().cancel();
        BluetoothUtil_V1.isCanAutoConnect = true;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper for ms of clock time, at about half real time, so that the command thread's
     * real-time pace and time-outs keep up with the screens' polls.
     */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, failing after ms of clock time and then up to 10 s
     * of real time without moving the clock, for a command thread slowed by a busy machine.
     */
    public static void until(BooleanSupplier condition, long ms) {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 20) {
            run(20);
        }
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached in " + ms + " ms");
        }
    }

    /** Starts the activity the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        return start(type, next);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.setup();
        return controller.get();
    }

    /** Launcher start: the welcome screen, then the scan screen once its delay has passed. */
    public static ScanBleDevicesActivityGrenergy launch() {
        StartPageActivityGrenergy start = start(StartPageActivityGrenergy.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        run(1600);
        return follow(start, ScanBleDevicesActivityGrenergy.class);
    }

    public static RecyclerView scanList(Activity scan) {
        return scan.findViewById(R.id.listview_scan_ble);
    }

    /** Waits for the scan list to show the packs, taps the one with this name and opens the main screen. */
    public static MainV2ActivityGrenergy connect(ScanBleDevicesActivityGrenergy scan, String name) {
        RecyclerView list = scanList(scan);
        until(() -> row(list, name) != null, 6000);
        row(list, name).findViewById(R.id.tv_item_scan_connect).performClick();
        until(() -> BluetoothUtil_V1.getInstance().isBleConnected(), 3000);
        run(200);
        return follow(scan, MainV2ActivityGrenergy.class);
    }

    public static View row(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Every text shown under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
