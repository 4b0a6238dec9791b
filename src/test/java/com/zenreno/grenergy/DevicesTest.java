/*
 * Drives the start, scan and main screens under Robolectric against the packs BmsStandIn serves,
 * checking what the user sees (rows, toasts, dialogs, ticks) and what reaches the packs and
 * storage. Each test begins with AppHost.prepare and launches the scan screen. It then moves the
 * clock with AppHost.run or waits on a condition with AppHost.until, and acts through clicks,
 * touches and key events. Helpers read the list (names, box), act as a finger (tick,
 * pullToRefresh, back, arrow) and read results back (saved, toast). A test that calls prepare a
 * second time models a new process, in which preferences and the database carry over but the
 * Bluetooth link does not.
 */
package com.zenreno.grenergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.clj.fastble.BleManager;
import com.zenreno.grenergy.db.BleDeviceController;
import com.zenreno.grenergy.db.BleDeviceListBean;
import com.zenreno.grenergy.ui_grenergy.activity.MainV2ActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ScanBleDevicesActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.StartPageActivityGrenergy;
import com.zenreno.grenergy.util.BleUtils;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import bms.standin.BmsPack;
import bms.standin.BmsStandIn;

/** Start and devices: J01-J09 on the scan and main screens, against the BMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * Pack names as the scan rows show them; OLD and NEW are found by every scan, while THIRD
     * exists only after a test adds third(rssi) to BmsStandIn.packs().
     */
    private static final String OLD = "STANDIN-OLD-4S", NEW = "STANDIN-NEW-4S", THIRD = "STANDIN-THIRD-4S";
    /**
     * MACs that rows, saved preferences and BmsStandIn.pack lookups are compared against; every
     * MAC here begins 02:5A, so the search text 02:5A matches all packs, the third one included.
     */
    private static final String OLD_MAC = "02:5A:00:00:00:01", NEW_MAC = "02:5A:00:00:00:02";

    @Before
    public void setUp() {
        // Each test begins as a fresh process of the app.
        AppHost.prepare();
        BleUtils.isFastDoubleClick();
    }

    // J01
    @Test
    public void welcomeOpensTheScanScreenAfterItsDelay() {
        // Started with the launcher intent, as the system would start it; the welcome window shows
        // only the text Grenergy.
        StartPageActivityGrenergy welcome = AppHost.start(StartPageActivityGrenergy.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("Grenergy", AppHost.texts(welcome.getWindow().getDecorView()).trim());
        // Nothing is started by 1300 ms, but the scan screen is started by 1600 ms, so these two
        // steps bound the welcome's delay; the welcome also finishes, so back cannot return to it.
        AppHost.run(1300);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        AppHost.run(300);
        AppHost.follow(welcome, ScanBleDevicesActivityGrenergy.class);
        assertTrue(welcome.isFinishing());
    }

    // J02: the list, the 4 s scan, pull-to-refresh
    @Test
    public void scanListsEachPackAndPullToRefreshRescans() {
        // After 1000 ms the scan's progress dialog is up and both packs are listed, with NEW above
        // OLD.
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        AppHost.run(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of(NEW, OLD), names(scan));
        String rows = AppHost.texts(AppHost.scanList(scan));
        // Each row reads name, MAC, RSSI with its strength word, then Connect: -58 gives Strong,
        // -71 Medium and, further down, -80 Weak.
        assertTrue(rows, rows.contains(OLD + "\n" + OLD_MAC + "\nRSSI:-58db Strong \nConnect"));
        assertTrue(rows, rows.contains(NEW + "\n" + NEW_MAC + "\nRSSI:-71db Medium \nConnect"));
        // By 4100 ms the dialog has closed, matching the 4 s scan.
        AppHost.run(3100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A pack added after the scan appears only once pull-to-refresh starts a new scan.
        BmsStandIn.packs().add(third(-80));
        pullToRefresh(scan);
        AppHost.until(() -> names(scan).size() == 3, 2000);
        assertTrue(AppHost.texts(AppHost.row(AppHost.scanList(scan), THIRD)).contains("RSSI:-80db Weak"));
    }

    // J02: Bluetooth off, then on and the search button
    @Test
    public void bluetoothOffAsksForItAndTheSearchButtonRescans() {
        // With the adapter off, the screen asks for Bluetooth by toast and lists nothing, even
        // after a full scan period of 4600 ms.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        AppHost.run(100);
        assertEquals("Please turn on Bluetooth", toast());
        AppHost.run(4500);
        assertEquals(List.of(), names(scan));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The title's search icon opens the search bar; its search button then rescans now that
        // the adapter is on.
        scan.findViewById(R.id.iv_top_title_search).performClick();
        scan.findViewById(R.id.tv_top_search).performClick();
        AppHost.until(() -> names(scan).size() == 2, 2000);
    }

    // J02, join 12: the scan waits for the scan permission
    @Test
    public void scanStartsOnceTheScanPermissionIsGranted() {
        // Only BLUETOOTH_SCAN is denied, and the request asks for exactly that permission.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        AppHost.run(4500);
        assertEquals(List.of(), names(scan));
        String[] asked = shadowOf(scan).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.BLUETOOTH_SCAN), List.of(asked));

        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // Robolectric records the request but does not answer it, so the grant is delivered by
        // hand with the recorded request code; the scan then starts.
        scan.onRequestPermissionsResult(shadowOf(scan).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.until(() -> names(scan).size() == 2, 2000);
    }

    // J02, join 12: GPS off shows the dialog; back from the settings with GPS on, the scan runs
    @Test
    public void gpsOffShowsItsDialogAndTheScanFollowsTheSettings() {
        LocationManager location = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the dialog carrying gpsNotifyMsg is up at launch, and no scan runs while
        // it stays.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(scan.getString(R.string.gpsNotifyMsg), shadowOf(dialog).getMessage().toString());
        AppHost.run(4500);
        assertEquals(List.of(), names(scan));

        // The positive button opens the location source settings; turning GPS on and returning a
        // result from that activity lets the scan run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        Intent settings = shadowOf(scan).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(scan).receiveResult(settings, Activity.RESULT_OK, null);
        AppHost.until(() -> names(scan).size() == 2, 2000);
    }

    // J03: by name and by MAC
    @Test
    public void searchTextFiltersByNameOrMac() {
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        AppHost.until(() -> names(scan).size() == 2, 2000);
        scan.findViewById(R.id.iv_top_title_search).performClick();
        EditText search = scan.findViewById(R.id.edt_search_input);
        // The filter follows each text change: OLD matches a name, 00:02 matches only NEW_MAC, and
        // empty text lists both again.
        search.setText("OLD");
        assertEquals(List.of(OLD), names(scan));
        search.setText("00:02");
        assertEquals(List.of(NEW), names(scan));
        search.setText("");
        assertEquals(List.of(NEW, OLD), names(scan));

        // the search button rescans with the text present; clearing it keeps what that scan found
        search.setText("02:5A");
        // The 4000 ms wait puts the button press past the first 4 s scan, and the rescan keeps the
        // third pack because its MAC also matches.
        BmsStandIn.packs().add(third(-80));
        AppHost.run(4000);
        scan.findViewById(R.id.tv_top_search).performClick();
        AppHost.until(() -> names(scan).size() == 3, 2000);
        search.setText("");
        assertEquals(3, names(scan).size());
    }

    // J04
    @Test
    public void tapConnectsSavesTheDeviceAndOpensTheNowTab() {
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        // AppHost.connect taps NEW's row and returns the main screen it opens; the Now tab shows
        // 13.31V once the pack has answered.
        MainV2ActivityGrenergy main = AppHost.connect(scan, NEW);
        AppHost.until(() -> AppHost.text(main, R.id.tv_now_total_voltage_a).equals("13.31V"), 4000);
        assertEquals("Connected: " + NEW, AppHost.text(main, R.id.now_voltage_name));
        // The connect sends this frame to the pack, and the name, the MAC and a device record
        // holding the MAC are saved in SPUtils under these keys.
        assertTrue(BmsStandIn.pack(NEW_MAC).received().contains("DDA50300FFFD77"));
        assertEquals(NEW, SPUtils.getInstance().getString("BluetoothName"));
        assertEquals(NEW_MAC, SPUtils.getInstance().getString("BluetoothMac"));
        assertTrue(SPUtils.getInstance().getString("Bluetoothdevice").contains(NEW_MAC));
        assertTrue(AppHost.texts(AppHost.row(AppHost.scanList(scan), NEW)).contains("Disconnect"));

        // A second device is refused while one is linked: a toast appears, the link stays on NEW,
        // and OLD receives nothing.
        AppHost.row(AppHost.scanList(scan), OLD).findViewById(R.id.tv_item_scan_connect).performClick();
        AppHost.run(500);
        assertEquals("A device is already connected", toast());
        assertEquals(NEW_MAC, BluetoothUtil_V1.getInstance().getBleDevice().getMac());
        assertTrue(BmsStandIn.pack(OLD_MAC).received().isEmpty());
    }

    // J04: a pack gone out of reach since the scan
    @Test
    public void failedConnectSaysSoAndStaysOnTheList() {
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        AppHost.until(() -> names(scan).size() == 2, 2000);
        // The pack leaves reach after it was listed, so the tap cannot connect.
        BmsStandIn.pack(OLD_MAC).setInRange(false);
        AppHost.row(AppHost.scanList(scan), OLD).findViewById(R.id.tv_item_scan_connect).performClick();
        AppHost.run(500);
        // A failed connect toasts, starts no activity and saves no MAC.
        assertEquals("Connection failed", toast());
        assertFalse(BluetoothUtil_V1.getInstance().isBleConnected());
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertEquals("", SPUtils.getInstance().getString("BluetoothMac"));
    }

    // J05
    @Test
    public void laterLaunchReconnectsTheSavedDeviceAfterTheFirstScan() {
        // Connecting OLD saves it; prepare then models a new process.
        AppHost.connect(AppHost.launch(), OLD);
        AppHost.prepare(); // a new process: the saved preferences stay
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        // No reconnect happens within the first 3000 ms, but within 2000 ms more the saved MAC is
        // linked again, and the main screen opens showing OLD's 13.21V.
        AppHost.run(3000);
        assertFalse(BluetoothUtil_V1.getInstance().isBleConnected());
        AppHost.until(() -> BluetoothUtil_V1.getInstance().isBleConnected(), 2000);
        assertEquals(OLD_MAC, BluetoothUtil_V1.getInstance().getBleDevice().getMac());
        MainV2ActivityGrenergy main = AppHost.follow(scan, MainV2ActivityGrenergy.class);
        AppHost.until(() -> AppHost.text(main, R.id.tv_now_total_voltage_a).equals("13.21V"), 4000);
    }

    // J05, J07: a user's disconnect posts code 4 to MainV2; the rescan then does not reconnect by itself
    @Test
    public void userDisconnectRebuildsThePagesAndIsNotUndoneByTheNextScan() {
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        MainV2ActivityGrenergy main = AppHost.connect(scan, NEW);
        // The pager's adapter is kept so the test can show that the disconnect builds a new one.
        Object pages = main.mVpUserHome.getAdapter();
        // Tapping Disconnect on the linked row breaks the link with a toast and replaces the
        // pager's adapter.
        AppHost.row(AppHost.scanList(scan), NEW).findViewById(R.id.tv_item_scan_connect).performClick();
        AppHost.run(300);
        assertEquals("Disconnected", toast());
        assertFalse(BluetoothUtil_V1.getInstance().isBleConnected());
        assertTrue(main.mVpUserHome.getAdapter() != pages);

        // A rescan lists both packs again but does not relink the device the user dropped.
        pullToRefresh(scan);
        AppHost.run(4500);
        assertEquals(List.of(NEW, OLD), names(scan));
        assertFalse(BluetoothUtil_V1.getInstance().isBleConnected());
    }

    // J06
    @Test
    public void tickedDevicesAreSavedAndShowTickedOnTheNextScanAndLaunch() {
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        AppHost.until(() -> names(scan).size() == 2, 2000);
        // Ticks are saved in tick order as MAC, a space and the name; a second tick on NEW removes
        // it again.
        tick(scan, OLD);
        tick(scan, NEW);
        assertEquals(List.of(OLD_MAC + " " + OLD, NEW_MAC + " " + NEW), saved());
        tick(scan, NEW);
        assertEquals(List.of(OLD_MAC + " " + OLD), saved());

        // After the 4 s scan, a refresh rebuilds the rows and ticks their boxes from what was
        // saved; after prepare, the same holds on a new launch.
        AppHost.run(4000);
        pullToRefresh(scan);
        AppHost.run(1000);
        assertTrue(box(scan, OLD).isChecked());
        assertFalse(box(scan, NEW).isChecked());
        AppHost.prepare(); // a new process: the database stays
        ScanBleDevicesActivityGrenergy again = AppHost.launch();
        AppHost.until(() -> names(again).size() == 2, 2000);
        assertTrue(box(again, OLD).isChecked());
        assertFalse(box(again, NEW).isChecked());
    }

    // J07: link loss posts 10001, MainV2 opens the scan list
    @Test
    public void linkLossSaysSoRescansAndShowsTheScanList() {
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        MainV2ActivityGrenergy main = AppHost.connect(scan, NEW);
        // Losing reach while connected toasts, drops the link and makes the main screen open the
        // scan list, which then holds only OLD.
        BmsStandIn.pack(NEW_MAC).setInRange(false);
        AppHost.run(300);
        assertEquals("No device connected", toast());
        assertFalse(BluetoothUtil_V1.getInstance().isBleConnected());
        ScanBleDevicesActivityGrenergy list = AppHost.follow(main, ScanBleDevicesActivityGrenergy.class);
        AppHost.run(1000);
        assertEquals(List.of(OLD), names(list));
    }

    // J08
    @Test
    public void arrowsConnectThePreviousAndNextSavedDevice() {
        // THIRD is added before launch so that all three packs are listed and ticked, giving the
        // saved order OLD, NEW, THIRD.
        BmsStandIn.packs().add(third(-60));
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        AppHost.until(() -> names(scan).size() == 3, 2000);
        tick(scan, OLD);
        tick(scan, NEW);
        tick(scan, THIRD);
        MainV2ActivityGrenergy main = AppHost.connect(scan, OLD);
        // From OLD, right goes to NEW and left goes back to OLD; left from OLD, the first saved,
        // wraps round to THIRD, the last.
        MainV2ActivityGrenergy next = arrow(main, R.id.iv_right_checkBle, NEW);
        MainV2ActivityGrenergy back = arrow(next, R.id.iv_left_checkBle, OLD);
        arrow(back, R.id.iv_left_checkBle, THIRD);
    }

    // J08: the other saved device is missing from the last scan
    @Test
    public void arrowWithNoOtherSavedDeviceInReachSaysSoAndKeepsTheLink() {
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        AppHost.until(() -> names(scan).size() == 2, 2000);
        tick(scan, OLD);
        tick(scan, NEW);
        // NEW is out of reach for the refresh, so the last scan lists only OLD; right then finds
        // no other saved device, toasts, and OLD stays connected.
        BmsStandIn.pack(NEW_MAC).setInRange(false);
        AppHost.run(4000);
        pullToRefresh(scan);
        MainV2ActivityGrenergy main = AppHost.connect(scan, OLD);
        AppHost.run(600);
        main.findViewById(R.id.iv_right_checkBle).performClick();
        AppHost.run(500);
        assertEquals("No other saved device nearby", toast());
        assertEquals(OLD_MAC, BluetoothUtil_V1.getInstance().getBleDevice().getMac());
        assertTrue(BleManager.getInstance().isConnected(OLD_MAC));
    }

    // J09: twice within 2 s leaves; two presses further apart do not
    @Test
    public void backTwiceOnTheMainScreenLeaves() {
        ScanBleDevicesActivityGrenergy scan = AppHost.launch();
        // The back button in the scan screen's title opens the main screen.
        scan.findViewById(R.id.fl_top_back).performClick();
        MainV2ActivityGrenergy main = AppHost.follow(scan, MainV2ActivityGrenergy.class);
        // The first back only toasts; a press 2100 ms later counts as a first one again, and a
        // press 1000 ms after that, within 2 s, finishes the screen.
        back(main);
        assertEquals("Press back again to exit", toast());
        AppHost.run(2100);
        back(main);
        assertFalse(main.isFinishing());
        AppHost.run(1000);
        back(main);
        assertTrue(main.isFinishing());
    }

    private static MainV2ActivityGrenergy arrow(MainV2ActivityGrenergy main, int arrow, String name) {
        // Each arrow press in these tests follows a 600 ms wait.
        AppHost.run(600);
        main.findViewById(arrow).performClick();
        // A press passes only when the link is up on the named pack, a new main screen opens and
        // shows that name, and exactly one device stays connected, so the old link was dropped.
        AppHost.until(() -> BluetoothUtil_V1.getInstance().isBleConnected()
                && BluetoothUtil_V1.getInstance().getBleDevice().getName().equals(name), 3000);
        MainV2ActivityGrenergy next = AppHost.follow(main, MainV2ActivityGrenergy.class);
        AppHost.until(() -> AppHost.text(next, R.id.now_voltage_name).equals("Connected: " + name), 3000);
        assertEquals(1, BleManager.getInstance().getAllConnectedDevice().size());
        return next;
    }

    private static void back(Activity activity) {
        // A down event and an up event make one back press; the 100 ms run gives the toast time to
        // show.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.run(100);
    }

    private static BmsPack third(int rssi) {
        // Its MAC ends in 03, unlike OLD and NEW; the rssi set after construction picks the row's
        // strength word, for example -80 for Weak.
        BmsPack pack = new BmsPack("02:5A:00:00:00:03", THIRD, false, new int[]{3300, 3300, 3300, 3300},
                new int[]{2981}, 50000);
        pack.rssi = rssi;
        return pack;
    }

    /** The names listed, top to bottom. */
    private static List<String> names(Activity scan) {
        RecyclerView list = AppHost.scanList(scan);
        // The RecyclerView creates rows only when it is laid out; 1080 by 4000 px is tall enough
        // for every row these tests list, and only laid-out children are read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_scan_ble_name)).getText().toString());
        }
        return names;
    }

    private static CheckBox box(Activity scan, String name) {
        return AppHost.row(AppHost.scanList(scan), name).findViewById(R.id.check_scan_ble);
    }

    /** A finger on the box: it is pressed while it toggles. */
    private static void tick(Activity scan, String name) {
        CheckBox box = box(scan, name);
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    /** The saved devices as a new controller reads them back. */
    private static List<String> saved() {
        List<String> out = new ArrayList<>();
        // A new BleDeviceController reads from storage rather than from the scan screen's state.
        for (BleDeviceListBean bean : new BleDeviceController(AppHost.app()).searchAll()) {
            out.add(bean.getBleMacAddress() + " " + bean.getBleName());
        }
        return out;
    }

    /**
     * A finger drags the list down and lets go. The spinner's end, which tells the list, is reported
     * by the view's draw; the host's animation runner does not draw, so it is reported here.
     */
    private static void pullToRefresh(Activity scan) {
        SwipeRefreshLayout refresh = scan.findViewById(R.id.sw_refresh);
        long t = SystemClock.uptimeMillis();
        // Event times follow the y position, from t+100 to t+400 in steps of 50, with the up at
        // t+450; the 350 px drag from y 50 is enough to start refreshing.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 50, 0));
        for (int y = 100; y <= 400; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 160, 400, 0));
        assertTrue(refresh.isRefreshing());
        try {
            // View.onAnimationEnd is protected, so it is reached by reflection; the spinner is
            // whichever of the layout's first two children is not the list.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(refresh.getChildAt(refresh.getChildAt(0) == AppHost.scanList(scan) ? 1 : 0));
        } catch (ReflectiveOperationException e) {
            // A missing or failing method fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
        assertFalse(refresh.isRefreshing());
    }

    private static String toast() {
        // Returns null when no toast was shown, so an assertion can tell no toast from a toast
        // with text.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}
