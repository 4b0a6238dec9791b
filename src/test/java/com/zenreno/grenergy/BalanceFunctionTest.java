/*
 * Robolectric tests that drive the balance-settings and function-settings screens against a pack
 * from BmsStandIn. They tap switches, pick a balance type and type values, then check the register
 * words in pack.regs and the toast each action leaves. Every test first calls connectNew and then
 * open, which waits for the loading dialog to hide before any tap. Each write is confirmed by
 * awaitWrite, which waits for the success toast and for factoryMode to drop before it reads the
 * register. Every action helper resets ShadowToast first, so toast() only reports that action's
 * message.
 */
package com.zenreno.grenergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.ui_grenergy.activity.BalanceSettingsActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.FunctionSettingActivityGrenergy;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bms.standin.BmsPack;
import bms.standin.BmsStandIn;

/** J32 Balance and J33 Function: the function word (register 0x1D) and NTC word (0x1E) over 0xFA on the new-firmware pack. */
@RunWith(RobolectricTestRunner.class)
public class BalanceFunctionTest {

    /**
     * Key under which connectNew fetches the pack after connecting by name, so the test holds the
     * same pack the app talks to.
     */
    private static final String NEW = "02:5A:00:00:00:02";
    /**
     * Parallel to FUNCTION_BITS: the switch at index i is checked when bit FUNCTION_BITS[i] of
     * register 0x1D is set. Both arrays have ten entries.
     */
    private static final int[] FUNCTION_SWITCHES = {R.id.switch_off, R.id.switch_load, R.id.switch_equalizing,
            R.id.switch_led, R.id.switch_ledNum, R.id.switch_FCC, R.id.switch_RTC, R.id.switch_shake, R.id.switch_gps,
            R.id.switch_beep};
    /**
     * Bit 0x08 is absent because no switch owns it: picking charge balance sets it (0x10 becomes
     * 0x18 below).
     */
    private static final int[] FUNCTION_BITS = {0x01, 0x02, 0x04, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400};
    /**
     * Switch i maps to bit 1 << i of register 0x1E, so temp1 is 0x01 and temp8 is 0x80.
     */
    private static final int[] NTC_SWITCHES = {R.id.switch_temp1, R.id.switch_temp2, R.id.switch_temp3,
            R.id.switch_temp4, R.id.switch_temp5, R.id.switch_temp6, R.id.switch_temp7, R.id.switch_temp8};

    @Test
    public void balanceReadsAndWrites() {
        // The first assertions rely on the pack's default words: 3400, 30, balancing on and the
        // static type.
        BmsPack pack = connectNew();
        Activity screen = open(BalanceSettingsActivityGrenergy.class);
        assertEquals("3400", AppHost.text(screen, R.id.tv_Equalizingvoltage));
        assertEquals("30", AppHost.text(screen, R.id.tv_Equalizationaccuracy));
        assertTrue(((CompoundButton) screen.findViewById(R.id.switch_open_balance)).isChecked());
        assertEquals(screen.getString(R.string.txt_Staticequilibrium), AppHost.text(screen, R.id.tv_balance_type));

        tap(screen.findViewById(R.id.switch_open_balance));
        // Waiting for the success toast here matters: the type pick below must start from the word
        // this tap stored.
        awaitWrite(pack, 0x1D, 0x10);
        // the type write keeps balancing off: the switch's change is not put back
        pickType(screen, R.string.txt_Chargebalance);
        // 0x18 = 0x10 | 0x08: the charge type adds bit 0x08 on top of the word the switch left.
        awaitWrite(pack, 0x1D, 0x18);
        set(screen, R.id.ed_Equalizingvoltage, "3500", R.id.tv_set_Equalizingvoltage);
        // The typed text goes into register 0x1A unchanged as an integer; accuracy goes to 0x1B.
        awaitWrite(pack, 0x1A, 3500);
        set(screen, R.id.ed_Equalizationaccuracy, "20", R.id.tv_set_Equalizationaccuracy);
        awaitWrite(pack, 0x1B, 20);

        // above the LFP range (full charge 3650 mV): its message, nothing sent
        int sent = pack.received().size();
        set(screen, R.id.ed_Equalizingvoltage, "3800", R.id.tv_set_Equalizingvoltage);
        // No success toast comes to wait on, so the test gives the screen a fixed 500 ms to
        // answer.
        AppHost.run(500);
        assertEquals(String.format(screen.getString(R.string.txt_setrangebetween), "3000~3700"), toast());
        assertFalse(wrote(pack, sent));

        // A fresh screen reads the words back, which proves the writes were stored and not only
        // drawn.
        Activity again = open(BalanceSettingsActivityGrenergy.class);
        assertEquals("3500", AppHost.text(again, R.id.tv_Equalizingvoltage));
        assertEquals("20", AppHost.text(again, R.id.tv_Equalizationaccuracy));
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_open_balance)).isChecked());
        assertEquals(again.getString(R.string.txt_Chargebalance), AppHost.text(again, R.id.tv_balance_type));
    }

    @Test
    public void functionReadsAndTogglesEachSwitch() {
        BmsPack pack = connectNew();
        // 0x0125 sets bits 0x100, 0x20, 0x04 and 0x01, which map to switch_shake, switch_ledNum,
        // switch_equalizing and switch_off. NTC word 0x05 turns on temp1 and temp3.
        pack.regs[0x1D] = 0x0125;
        pack.regs[0x1E] = 0x05;
        Activity screen = open(FunctionSettingActivityGrenergy.class);
        assertSwitches(screen, 0x0125, 0x05);
        assertEquals(screen.getString(R.string.txt_Staticequilibrium), AppHost.text(screen, R.id.tv_balance_type));

        // each tap flips its own bit alone and keeps every earlier change
        int function = 0x0125;
        // The compound ^= yields the new word as the expected value. For example, the first tap
        // gives 0x0125 ^ 0x01 = 0x0124 and the next gives 0x0124 ^ 0x02 = 0x0126. After all ten
        // taps the word is 0x0125 ^ 0x07F7 = 0x06D2.
        for (int i = 0; i < FUNCTION_SWITCHES.length; i++) {
            tap(screen.findViewById(FUNCTION_SWITCHES[i]));
            awaitWrite(pack, 0x1D, function ^= FUNCTION_BITS[i]);
        }
        int ntc = 0x05;
        // Starting from 0x05, the eight taps end at 0x05 ^ 0xFF = 0xFA.
        for (int i = 0; i < NTC_SWITCHES.length; i++) {
            tap(screen.findViewById(NTC_SWITCHES[i]));
            awaitWrite(pack, 0x1E, ntc ^= 1 << i);
        }
        pickType(screen, R.string.txt_Chargebalance);
        // The balance type uses |= rather than ^= because picking it sets the bit: 0x06D2 | 0x08 =
        // 0x06DA.
        awaitWrite(pack, 0x1D, function |= 0x08);

        Activity again = open(FunctionSettingActivityGrenergy.class);
        assertSwitches(again, function, ntc);
        assertEquals(again.getString(R.string.txt_Chargebalance), AppHost.text(again, R.id.tv_balance_type));
    }

    /** The start voltage range follows the pack's full-charge voltage: 3500~4250 mV above 4000 mV. */
    @Test
    public void balanceRangeFollowsFullChargeVoltage() {
        BmsPack pack = connectNew();
        // Register 0x02 is read as the full-charge voltage; 4200 is above 4000, so the accepted
        // range moves to 3500~4250.
        pack.regs[0x02] = 4200;
        Activity screen = open(BalanceSettingsActivityGrenergy.class);
        set(screen, R.id.ed_Equalizingvoltage, "4100", R.id.tv_set_Equalizingvoltage);
        awaitWrite(pack, 0x1A, 4100);
        int sent = pack.received().size();
        set(screen, R.id.ed_Equalizingvoltage, "3400", R.id.tv_set_Equalizingvoltage);
        AppHost.run(500);
        assertEquals(String.format(screen.getString(R.string.txt_setrangebetween), "3500~4250"), toast());
        assertFalse(wrote(pack, sent));
        // The refused 3400 left register 0x1A at the 4100 written just before.
        assertEquals(4100, pack.regs[0x1A]);
    }

    /** After a failed first read the words are unknown: a switch then writes nothing, so the device keeps its bits. */
    @Test
    public void switchesWriteNothingAfterAFailedRead() {
        BmsPack pack = connectNew();
        pack.regs[0x1D] = 0x0125;
        // While 0xFA is refused, both screens open with failed reads.
        pack.refused.add(0xFA);
        Activity function = open(FunctionSettingActivityGrenergy.class);
        Activity balance = open(BalanceSettingsActivityGrenergy.class);
        // Clearing the refusal before the taps means any frame the screens sent would now succeed.
        // The unchanged register therefore shows that the screens themselves did not send.
        pack.refused.clear();
        String failed = AppHost.app().getString(R.string.txt_Settingfailed);
        tap(function.findViewById(R.id.switch_load));
        // tap() reset the toast first, so this waits for a fresh failure message.
        AppHost.until(() -> failed.equals(toast()), 3000);
        tap(balance.findViewById(R.id.switch_open_balance));
        AppHost.until(() -> failed.equals(toast()), 3000);
        // Extra time for any late write to reach the pack before register 0x1D is compared with
        // its first value.
        AppHost.run(2000);
        assertEquals(0x0125, pack.regs[0x1D]);
    }

    private static BmsPack connectNew() {
        // prepare must run before launch and connect. The pack is fetched only after the
        // connection has been made.
        AppHost.prepare();
        AppHost.connect(AppHost.launch(), "STANDIN-NEW-4S");
        return BmsStandIn.pack(NEW);
    }

    /** Starts the screen as Android starts a declared activity and waits until its loading hides: every read answered. */
    private static Activity open(Class<? extends Activity> type) {
        Activity screen = AppHost.start(type, new Intent(AppHost.app(), type));
        // The newest dialog right after start is taken to be the screen's loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppHost.until(() -> !loading.isShowing(), 8000);
        return screen;
    }

    private static void assertSwitches(Activity screen, int function, int ntc) {
        for (int i = 0; i < FUNCTION_SWITCHES.length; i++) {
            assertEquals("function bit " + FUNCTION_BITS[i], (function & FUNCTION_BITS[i]) != 0,
                    ((CompoundButton) screen.findViewById(FUNCTION_SWITCHES[i])).isChecked());
        }
        for (int i = 0; i < NTC_SWITCHES.length; i++) {
            // Shift binds tighter than &, so this is (ntc >> i) & 1. With ntc 0x05 it is true for
            // i = 0 and i = 2.
            assertEquals("NTC " + (i + 1), (ntc >> i & 1) == 1, ((CompoundButton) screen.findViewById(NTC_SWITCHES[i])).isChecked());
        }
    }

    /** A finger tap: down, then up, as the touch system delivers it. */
    private static void tap(View view) {
        // Clears earlier toasts so the waits that follow match only this tap's message.
        ShadowToast.reset();
        long t = SystemClock.uptimeMillis();
        // Both events share down time t. The up event is 40 ms later at point (5, 5) inside the
        // view, so the view sees a full click.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHost.run(200);
    }

    /**
     * Opens the type sheet from lly_balance_type and clicks the row whose text matches the name's
     * string. It does not wait; callers follow it with awaitWrite.
     */
    private static void pickType(Activity screen, int name) {
        ShadowToast.reset();
        screen.findViewById(R.id.lly_balance_type).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_bottom);
        AppHost.row(list, screen.getString(name)).performClick();
    }

    /**
     * Types the value into the field, then presses that field's set button. The result is read
     * through the toast and the pack.
     */
    private static void set(Activity screen, int field, String value, int button) {
        ShadowToast.reset();
        ((EditText) screen.findViewById(field)).setText(value);
        screen.findViewById(button).performClick();
    }

    /** Waits until the screen says the write succeeded, factory mode closed again, and checks the register. */
    private static void awaitWrite(BmsPack pack, int reg, int value) {
        String done = AppHost.app().getString(R.string.txt_Setsuccessfully);
        // Both conditions must hold: a success toast alone could come before factory mode has been
        // closed again.
        AppHost.until(() -> !pack.factoryMode && done.equals(toast()), 8000);
        // The failure message names the register in hex, for example "register 0x1d".
        assertEquals("register 0x" + Integer.toHexString(reg), value, pack.regs[reg]);
    }

    /** Whether a write frame (the Now tab only reads) came since the first from frames. */
    private static boolean wrote(BmsPack pack, int from) {
        // Scans only frames received at index from or later; any frame beginning with DD5A counts
        // as a write.
        return pack.received().subList(from, pack.received().size()).stream().anyMatch(f -> f.startsWith("DD5A"));
    }

    private static String toast() {
        // Returns "" when no toast has been shown since the last reset, so comparisons inside the
        // until loops never hit null.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}
