/*
 * Checks the Params tab of the main activity against BmsStandIn packs: which screen and icon each
 * row opens, what Basic information reads and hides on each firmware, and renaming. paramsTab
 * connects a pack by name and shows the tab, open taps a row by its title and starts the screen it
 * launched, and read waits until Basic information has finished its reads and closed factory mode.
 * ProtectionTest and TemperatureTest also use set, written, writes, toast and shown. Because set
 * clears the toast record before tapping, toast reads only the new message, and writes counts
 * frames so a test can show that nothing was sent.
 */
package com.zenreno.grenergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.app.ConstantGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.BluetoothInfoActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.CapacityVoltmeterActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.CapacityVoltmeterOldActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ElectricSettingsActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ElectricSettingsOldActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.MainV2ActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ProtectParamsActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ProtectParamsOldActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.TemperatureSettingsActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.TemperatureSettingsOldActivityGrenergy;
import com.zenreno.grenergy.util.BluetoothUtil_V1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import bms.standin.BmsPack;
import bms.standin.BmsStandIn;

/** The Params tab's rows, Basic information and rename (J17-J19); its helpers serve the other parameter tests. */
@RunWith(RobolectricTestRunner.class)
public class ParamsTest {

    /**
     * Pack names as shown in the scan list and passed to AppHost.connect.
     */
    static final String OLD = "STANDIN-OLD-4S", NEW = "STANDIN-NEW-4S";
    /**
     * Keys for BmsStandIn.pack; read maps a name to its MAC by comparing it with OLD.
     */
    static final String OLD_MAC = "02:5A:00:00:00:01", NEW_MAC = "02:5A:00:00:00:02";
    /**
     * Clock time allowed for a screen's commands: AppHost.run lets about 5 ms of real time pass per
     * 50 ms of clock, and the command thread works in real time.
     */
    static final long WAIT = 60000;
    /**
     * Titles in Params-list order; ICONS holds each row's icon at the same index, and rowsOpen
     * pairs the two by position.
     */
    private static final int[] ROWS = {R.string.txt_BasicInformation, R.string.txt_Protect_param,
            R.string.txt_Current_Settings, R.string.txt_Temp_Settings, R.string.txt_cap_vol};
    private static final int[] ICONS = {R.mipmap.basic_information, R.mipmap.protect_param,
            R.mipmap.current_settings, R.mipmap.temperature_settings, R.mipmap.capacity_voltage};

    @Test
    public void oldPackRowsOpenTheOldScreens() {
        // The first row, Basic information, is checked apart from these, so the screens line up
        // with ROWS[1] onwards.
        rowsOpen(OLD, ProtectParamsOldActivityGrenergy.class, ElectricSettingsOldActivityGrenergy.class,
                TemperatureSettingsOldActivityGrenergy.class, CapacityVoltmeterOldActivityGrenergy.class);
    }

    @Test
    public void newPackRowsOpenTheNewScreens() {
        rowsOpen(NEW, ProtectParamsActivityGrenergy.class, ElectricSettingsActivityGrenergy.class,
                TemperatureSettingsActivityGrenergy.class, CapacityVoltmeterActivityGrenergy.class);
    }

    @Test
    public void basicInformationOfNewFirmware() {
        BluetoothInfoActivityGrenergy info = read(NEW);
        // Joined with '|' by shown; the last four views are rows that the old firmware hides.
        assertEquals("STANDIN-NEW-4S|22|2024-2-9|1002|SI-1002|Stand-in Cells|LFP 4S 50Ah|STANDIN-4S|50.0A|100.0A|1280.0W",
                shown(info, R.id.tv_Bluetooth_name, R.id.tv_BMS_version, R.id.tv_manufacturingdate, R.id.tv_Serialnumber,
                        R.id.tv_info_barcode, R.id.tv_Batterymanufacturer, R.id.tv_Batterymodel, R.id.tv_BMS_model,
                        R.id.tv_Ratedchargingcurrent, R.id.tv_Rateddischargecurrent, R.id.tv_Rateddischargepower));
        // The address row shows the MAC as space-separated bytes, and only its start is compared.
        assertTrue(AppHost.text(info, R.id.tv_BMS_address).startsWith("02 5A 00 00 00 02"));
    }

    @Test
    public void basicInformationOfOldFirmwareHidesTheNewRows() {
        BluetoothInfoActivityGrenergy info = read(OLD);
        assertEquals("STANDIN-OLD-4S|10|2023-5-17|1001|SI-1001|Stand-in Cells|LFP 4S 100Ah",
                shown(info, R.id.tv_Bluetooth_name, R.id.tv_BMS_version, R.id.tv_manufacturingdate, R.id.tv_Serialnumber,
                        R.id.tv_info_barcode, R.id.tv_Batterymanufacturer, R.id.tv_Batterymodel));
        for (int row : new int[]{R.id.bms_address_layout, R.id.bms_model_layout, R.id.chg_current_layout,
                R.id.dis_current_layout, R.id.disPowerLayout}) {
            // Each of these rows is GONE, so its layout takes no space at all.
            assertEquals(View.GONE, info.findViewById(row).getVisibility());
        }
    }

    /** A pack that refuses factory mode: the screen does not wait for the reads that need it. */
    @Test
    public void basicInformationWithoutFactoryModeStopsLoading() {
        MainV2ActivityGrenergy main = paramsTab(NEW);
        // Added only once the tab shows, after connecting and the first reading, so it applies to
        // the screen's start-up; 0x00 matches the factory-mode open frames that
        // ParamScreens.writes leaves out.
        BmsStandIn.pack(NEW_MAC).refused.add(0x00);
        BluetoothInfoActivityGrenergy info = open(main, R.string.txt_BasicInformation, BluetoothInfoActivityGrenergy.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        AppHost.until(() -> !loading.isShowing(), WAIT);
        // Even with factory mode refused, the rated discharge power row is expected to fill.
        AppHost.until(() -> AppHost.text(info, R.id.tv_Rateddischargepower).equals("1280.0W"), WAIT);
    }

    @Test
    public void renameSendsTheNameAndRefusesAnEmptyOne() {
        BluetoothInfoActivityGrenergy info = read(OLD);
        BmsPack pack = BmsStandIn.pack(OLD_MAC);
        // Counted before typing, so the blank name's attempt can be compared against it.
        int sent = writes(pack);
        set(info, R.id.ed_Bluetooth_name, R.id.tv_set_Bluetooth_name, " ");
        // Lets the screen's check and message run before the counts are compared.
        AppHost.run(2000);
        assertEquals(info.getString(R.string.txt_inputparametersmodify), toast());
        // writes also counts factory-mode frames, so an equal count means the blank name sent
        // nothing at all.
        assertEquals(sent, writes(pack));

        set(info, R.id.ed_Bluetooth_name, R.id.tv_set_Bluetooth_name, "Garage pack");
        // Completes only when the pack holds the new name, factory mode is closed and the success
        // message shows.
        written(pack, () -> pack.name.equals("Garage pack"));
        assertTrue(pack.received().contains("FFAA070B476172616765207061636B18"));
        assertEquals("Garage pack", AppHost.text(info, R.id.tv_Bluetooth_name));
    }

    /**
     * Opens Basic information and waits until its reads are answered and factory mode is closed; the
     * loading hides only once the last read (0x15, the date) has gone out.
     */
    private static BluetoothInfoActivityGrenergy read(String name) {
        BluetoothInfoActivityGrenergy info = open(paramsTab(name), R.string.txt_BasicInformation, BluetoothInfoActivityGrenergy.class);
        // BmsStandIn is keyed by MAC, so the name is mapped back to one of the two addresses.
        BmsPack pack = BmsStandIn.pack(name.equals(OLD) ? OLD_MAC : NEW_MAC);
        Dialog loading = ShadowDialog.getLatestDialog();
        AppHost.until(() -> !loading.isShowing(), WAIT);
        assertTrue(pack.received().contains("DDA51500FFEB77"));
        // DD5A01 starts the factory-mode close frame, so this waits for factory mode to be left
        // after the reads.
        AppHost.until(() -> pack.received().contains("DD5A01020000FFFD77"), WAIT);
        // Extra clock time for anything the screen does after closing factory mode.
        AppHost.run(2000);
        return info;
    }

    private static void rowsOpen(String pack, Class<?>... screens) {
        MainV2ActivityGrenergy main = paramsTab(pack);
        for (int i = 0; i < ROWS.length; i++) {
            tap(main, ROWS[i]);
            // Looked up after the tap by the row's title, not by its position.
            ImageView icon = AppHost.row(main.findViewById(R.id.params_list), main.getString(ROWS[i]))
                    .findViewById(R.id.item_parameter_icon);
            // Robolectric records which resource a drawable was created from, so the icon is
            // compared by resource id.
            assertEquals(ICONS[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Robolectric records started intents instead of running the screens, and each call
            // takes the next one, so each row's tap is checked on its own intent.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(i == 0 ? BluetoothInfoActivityGrenergy.class.getName() : screens[i - 1].getName(),
                    started.getComponent().getClassName());
            // Basic information gets no title extra; every other screen gets its row's title.
            assertEquals(i == 0 ? null : main.getString(ROWS[i]), started.getStringExtra(ConstantGrenergy.KEY_Activity_Title));
        }
    }

    /** Launches the app, connects the named pack, waits for its first 0x03 reading and shows the Params tab. */
    static MainV2ActivityGrenergy paramsTab(String name) {
        AppHost.prepare();
        // Clears messages left from earlier steps, so toast starts empty.
        ShadowToast.reset();
        MainV2ActivityGrenergy main = AppHost.connect(AppHost.launch(), name);
        // A non-null base info means the first reading has been parsed, and only then is the tab
        // switched.
        AppHost.until(() -> BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity() != null, WAIT);
        main.findViewById(R.id.rbt_m_home_bottom4).performClick();
        return main;
    }

    /** Taps the Params row with this title and starts the screen it opened. */
    static <T extends Activity> T open(MainV2ActivityGrenergy main, int title, Class<T> type) {
        tap(main, title);
        // AppHost.follow starts the screen, of the given type, whose intent the tap recorded.
        return AppHost.follow(main, type);
    }

    private static void tap(MainV2ActivityGrenergy main, int title) {
        RecyclerView list = main.findViewById(R.id.params_list);
        String name = main.getString(title);
        // Waits up to 3 s of clock for a row with that title to be bound in the list.
        AppHost.until(() -> AppHost.row(list, name) != null, 3000);
        // The click goes to relat_item inside the row, not to the row view itself.
        AppHost.row(list, name).findViewById(R.id.relat_item).performClick();
    }

    /** Types the value into the field and taps its Set button, with no message shown yet. */
    static void set(Activity screen, int field, int button, String value) {
        // After this reset, toast() returns "" until the screen shows its next message.
        ShadowToast.reset();
        ((EditText) screen.findViewById(field)).setText(value);
        screen.findViewById(button).performClick();
    }

    /** Waits for the write to reach the pack, factory mode to be closed again and success to show. */
    static void written(BmsPack pack, BooleanSupplier written) {
        String success = AppHost.app().getString(R.string.txt_Setsuccessfully);
        // All three conditions must hold at the same poll; pack.factoryMode being false means the
        // screen closed factory mode again after writing.
        AppHost.until(() -> written.getAsBoolean() && !pack.factoryMode && toast().equals(success), WAIT);
    }

    /** Write frames the pack received so far. */
    static int writes(BmsPack pack) {
        int n = 0;
        for (String frame : pack.received()) {
            // Frames starting DD5A or FFAA count as writes, including factory-mode open and close,
            // unlike ParamScreens.writes.
            n += frame.startsWith("DD5A") || frame.startsWith("FFAA") ? 1 : 0;
        }
        return n;
    }

    static String toast() {
        // The message text is in a TextView with id text inside the toast's view; with no toast
        // shown, the result is empty.
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    static String shown(Activity screen, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Puts '|' between values and nothing before the first, so an empty view adds only its
            // separator.
            out.append(out.length() == 0 ? "" : "|").append(AppHost.text(screen, id));
        }
        return out.toString();
    }
}
