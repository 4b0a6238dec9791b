/*
 * Robolectric tests for the Control tab of the main screen. Each test gets a pack from BmsStandIn,
 * lets openControl connect to it by name, switch to the Control tab and wait for its readings,
 * then taps a switch or row. Each tap is followed by a wait for the exact frame in
 * pack.received(). Pack state is checked through mosBits and balanceBits, and the screen is
 * checked through switch tags and text after nextReading has let a new read be drawn. tapSwitch
 * asserts whether a password dialog opened, so each test also checks which direction asks for a
 * password.
 */
package com.zenreno.grenergy;

import static com.zenreno.grenergy.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zenreno.grenergy.ui_grenergy.activity.MainV2ActivityGrenergy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bms.standin.BmsPack;
import bms.standin.BmsStandIn;

/** The Control tab: charge and discharge MOS switches, balancing and the heating indicator. */
@RunWith(RobolectricTestRunner.class)
public class ControlTabTest {

    /**
     * The exact read frame that nextReading counts.
     */
    private static final String READ_INFO = "DDA50300FFFD77";

    @Before
    public void setUp() {
        // Runs before each test, so every test connects from a freshly prepared host.
        AppHost.prepare();
    }

    /**
     * Connects the pack, waits for the Now tab's first reading, opens the Control tab and waits for
     * its own reading (the second read after the switch is the Control tab's).
     */
    private static MainV2ActivityGrenergy openControl(BmsPack pack) {
        // Connecting by pack.name reaches the pack the test created before calling this method.
        MainV2ActivityGrenergy main = AppHost.connect(AppHost.launch(), pack.name);
        // The SOC text shows "--" until the Now tab's first reading is drawn.
        AppHost.until(() -> !"--".equals(text(main, R.id.soc_tv)), 5000);
        tab(main, R.id.rbt_m_home_bottom2);
        nextReading(pack);
        nextReading(pack);
        return main;
    }

    private static void tab(MainV2ActivityGrenergy main, int radio) {
        main.findViewById(radio).performClick();
        AppHost.run(300);
    }

    /** Waits until the pack has answered one more 0x03 read and the screen has drawn it. */
    private static void nextReading(BmsPack pack) {
        // Snapshots the count so the wait needs a new read, not one already received.
        long before = pack.received().stream().filter(READ_INFO::equals).count();
        AppHost.until(() -> pack.received().stream().filter(READ_INFO::equals).count() > before, 5000);
        // A received read is not yet drawn; the extra 300 ms lets the screen update.
        AppHost.run(300);
    }

    private static boolean sentFrom(BmsPack pack, String prefix) {
        return pack.received().stream().anyMatch(f -> f.startsWith(prefix));
    }

    private static String toast() {
        // Expects a toast to exist; callers only use it after an action that shows one.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** Taps the switch; when it is on, the password dialog comes first and gets the password. */
    private static void tapSwitch(MainV2ActivityGrenergy main, int id, String password) {
        // The dialog before the tap is compared with the one after it to tell whether the tap
        // opened a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(id).performClick();
        if (password != null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotEquals(before, dialog);
            ((EditText) dialog.findViewById(R.id.etText)).setText(password);
            dialog.findViewById(R.id.sure).performClick();
        } else {
            // With no password, the tap must open no dialog at all.
            assertSame(before, ShadowDialog.getLatestDialog());
        }
        AppHost.run(300);
    }

    @Test
    public void chargeMosOnNewFirmware() { // J14
        BmsPack pack = BmsStandIn.pack("02:5A:00:00:00:02");
        MainV2ActivityGrenergy main = openControl(pack);
        // The switch tag holds its shown state: true is on.
        assertEquals(true, main.findViewById(R.id.switch_charge).getTag());

        // Turning it off asks for the password; an empty one is refused and nothing is sent.
        main.findViewById(R.id.switch_charge).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure).performClick();
        AppHost.run(300);
        assertEquals("Wrong password", toast());
        assertTrue(dialog.isShowing());
        assertFalse(sentFrom(pack, "DD5AFB"));
        ((EditText) dialog.findViewById(R.id.etText)).setText("123456");
        dialog.findViewById(R.id.sure).performClick();
        // Waits for one frame of the pair, then the other must already be present.
        AppHost.until(() -> pack.received().contains("DD5A01020000FFFD77"), 3000);
        assertTrue(pack.received().contains("DD5AFB020101FF0177"));
        AppHost.until(() -> "Set successfully".equals(toast()), 3000);
        // After charge is turned off, mosBits is 0x02.
        assertEquals(0x02, pack.mosBits);
        nextReading(pack);
        assertEquals(false, main.findViewById(R.id.switch_charge).getTag());

        // Turning it on sends at once.
        tapSwitch(main, R.id.switch_charge, null);
        AppHost.until(() -> pack.received().contains("DD5AFB020100FF0277"), 3000);
        nextReading(pack);
        // Both bits are set again: 0x03.
        assertEquals(0x03, pack.mosBits);
        assertEquals(true, main.findViewById(R.id.switch_charge).getTag());
    }

    @Test
    public void dischargeMosOnOldFirmware() { // J15
        BmsPack pack = BmsStandIn.pack("02:5A:00:00:00:01");
        // Set before connecting, so the first reading shows discharge off and charge on.
        pack.mosBits = 0x01;
        MainV2ActivityGrenergy main = openControl(pack);
        assertEquals(false, main.findViewById(R.id.switch_discharge).getTag());

        tapSwitch(main, R.id.switch_discharge, null);
        AppHost.until(() -> pack.received().contains("DD5AE1020000FF1D77"), 3000);
        nextReading(pack);
        // Turning discharge on takes mosBits from 0x01 to 0x03.
        assertEquals(0x03, pack.mosBits);
        assertEquals(true, main.findViewById(R.id.switch_discharge).getTag());

        // Turning discharge off needs the password.
        tapSwitch(main, R.id.switch_discharge, "123456");
        AppHost.until(() -> pack.received().contains("DD5AE1020002FF1B77"), 3000);
        nextReading(pack);
        assertEquals(0x01, pack.mosBits);
        assertEquals(false, main.findViewById(R.id.switch_discharge).getTag());
        // Only discharge changed; the charge tag stays on.
        assertEquals(true, main.findViewById(R.id.switch_charge).getTag());
    }

    @Test
    public void balancingAndHeatingIndicators() { // J16
        BmsPack pack = BmsStandIn.pack("02:5A:00:00:00:01");
        MainV2ActivityGrenergy main = openControl(pack);
        // Checks that both indicators start off.
        assertEquals("OFF", text(main, R.id.heating_switch_tv));
        assertNotEquals(true, main.findViewById(R.id.btn_equalization).getTag());
        // Bit 0x80 of mosBits drives the heating indicator; it shows after the next reading.
        pack.mosBits |= 0x80;
        nextReading(pack);
        assertEquals("ON", text(main, R.id.heating_switch_tv));

        main.findViewById(R.id.equalization_layout).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("Start cell balancing?", ((TextView) tip.findViewById(R.id.tipTv)).getText().toString());
        tip.findViewById(R.id.sure).performClick();
        AppHost.until(() -> pack.received().contains("DD5A0A020700FFED77"), 3000);
        // The pack records balancing once the confirm frame arrives.
        assertNotEquals(0, pack.balanceBits);
        nextReading(pack);
        assertEquals(true, main.findViewById(R.id.btn_equalization).getTag());

        // The third tab shows the same balancing state, so it is checked there too before
        // returning.
        tab(main, R.id.rbt_m_home_bottom3);
        AppHost.until(() -> "ON".equals(text(main, R.id.tv_now_equalization)), 5000);
        tab(main, R.id.rbt_m_home_bottom2);
        assertEquals(true, main.findViewById(R.id.btn_equalization).getTag());
        // Balancing over: the next reading shows it off.
        pack.balanceBits = 0;
        nextReading(pack);
        assertEquals(false, main.findViewById(R.id.btn_equalization).getTag());
    }
}
