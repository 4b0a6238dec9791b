/*
 * Checks the capacity screens (Init, old and new) and the cell-count and sense-resistor screens
 * (System, old and new) by reading the values shown, pressing each Set with a typed value and
 * reading the pack's registers. ParamScreens supplies the steps: connect links a pack, open starts
 * a screen, and set types a value and presses Set. set returns what the screen reports, either OK
 * or a range or failure message. shown joins the listed views' texts with commas, and writes gives
 * the frames received after a count. A rejected value is followed by a writes check against the
 * count taken before it, and reopening a screen shows the values read back from the pack.
 */
package com.zenreno.grenergy;

import static com.zenreno.grenergy.ParamScreens.NEW;
import static com.zenreno.grenergy.ParamScreens.OK;
import static com.zenreno.grenergy.ParamScreens.OLD;
import static com.zenreno.grenergy.ParamScreens.connect;
import static com.zenreno.grenergy.ParamScreens.open;
import static com.zenreno.grenergy.ParamScreens.set;
import static com.zenreno.grenergy.ParamScreens.shown;
import static com.zenreno.grenergy.ParamScreens.writes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.zenreno.grenergy.R.id;
import com.zenreno.grenergy.ui_grenergy.activity.InitSettingsActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.InitSettingsOldActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.SystemSettingsActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.SystemSettingsOldActivityGrenergy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bms.standin.BmsPack;
import bms.standin.BmsStandIn;

/** J28-J31: the Init (capacities) and System (cells, sense resistor, …) screens nothing in the app starts. */
@RunWith(RobolectricTestRunner.class)
public class InitSystemTest {

    /**
     * Nominal then cycle capacity, and cell count then sense resistor, in the order shown joins
     * them.
     */
    private static final int[] CAPACITIES = {id.tv_NominalCapacity, id.tv_LoopCapacity};
    private static final int[] SYSTEM = {id.tv_BatteryNum, id.tv_Detection};

    /** Capacities are kept in 10 mAh: nominal register 0x00, cycle 0x01, full 0x70. */
    @Test
    public void initOldReadsAndWritesCapacities() {
        BmsPack pack = connect(OLD);
        Activity screen = open(InitSettingsOldActivityGrenergy.class, id.tv_LoopCapacity);
        // The old pack starts at 100000 nominal and 80000 cycle, the registers times 10.
        assertEquals("100000,80000", shown(screen, CAPACITIES));

        // On the old screen, cycle capacity follows nominal at the same ratio: 80000/100000 of
        // 60000 gives 48000, and the pack holds 6000 and 4800.
        assertEquals(OK, set(screen, pack, id.ed_NominalCapacity, id.tv_set_NominalCapacity, "60000"));
        assertEquals("60000,48000", shown(screen, CAPACITIES));
        assertEquals(OK, set(screen, pack, id.ed_FullCapacity, id.tv_set_FullCapacity, "55000"));
        assertEquals(6000, pack.regs[0x00]);
        assertEquals(4800, pack.regs[0x01]);
        assertEquals(5500, pack.regs[0x70]);
        // The writes leave the pack out of factory mode.
        assertFalse(pack.factoryMode);
        // n marks the frames received so far, so an empty writes(pack, n) shows the rejected 999
        // sent nothing; the top of the range, 655350, is 65535 tens of mAh.
        int n = pack.received().size();
        assertEquals("Please set a value in the range 1000~655350",
                set(screen, pack, id.ed_NominalCapacity, id.tv_set_NominalCapacity, "999"));
        assertEquals("", writes(pack, n));

        screen = open(InitSettingsOldActivityGrenergy.class, id.tv_LoopCapacity);
        assertEquals("60000,48000", shown(screen, CAPACITIES));

        // The cycle and full capacity checks hold the ranges their messages give.
        assertEquals(OK, set(screen, pack, id.ed_LoopCapacity, id.tv_set_LoopCapacity, "60000"));
        // The coupling also runs the other way: cycle 60000 at the 0.8 ratio gives nominal 75000,
        // held as 7500.
        assertEquals(6000, pack.regs[0x01]);
        assertEquals(7500, pack.regs[0x00]);
        n = pack.received().size();
        assertEquals("Please set a value in the range 1000~655350",
                set(screen, pack, id.ed_FullCapacity, id.tv_set_FullCapacity, "999"));
        assertEquals("", writes(pack, n));
    }

    @Test
    public void initNewReadsAndWritesCapacities() {
        BmsPack pack = connect(NEW);
        Activity screen = open(InitSettingsActivityGrenergy.class, id.tv_LoopCapacity);
        assertEquals("50000,40000", shown(screen, CAPACITIES));

        // On the new screen, nominal and cycle are written alone: 400000 goes in as 40000 and
        // 30000 as 3000, and reopening shows both as set.
        assertEquals(OK, set(screen, pack, id.ed_NominalCapacity, id.tv_set_NominalCapacity, "400000"));
        assertEquals(OK, set(screen, pack, id.ed_LoopCapacity, id.tv_set_LoopCapacity, "30000"));
        assertEquals(OK, set(screen, pack, id.ed_FullCapacity, id.tv_set_FullCapacity, "100000"));
        assertEquals("100000", AppHost.text(screen, id.tv_FullCapacity));
        assertEquals(40000, pack.regs[0x00]);
        assertEquals(3000, pack.regs[0x01]);
        assertEquals(10000, pack.regs[0x70]);
        assertFalse(pack.factoryMode);
        int n = pack.received().size();
        // The new screen's cycle range is 800~524280; 700 is rejected without a write.
        assertEquals("Please set a value in the range 800~524280",
                set(screen, pack, id.ed_LoopCapacity, id.tv_set_LoopCapacity, "700"));
        assertEquals("", writes(pack, n));

        screen = open(InitSettingsActivityGrenergy.class, id.tv_LoopCapacity);
        assertEquals("400000,30000", shown(screen, CAPACITIES));
    }

    /** Cell count register 0x1F, sense resistor 0x1C in 0.1 mΩ. */
    @Test
    public void systemOldReadsAndWritesCellsAndSenseResistor() {
        // Opened with no device connected, a Set reports the failure.
        AppHost.prepare();
        // With no pack connected, Set reports failure.
        Activity none = AppHost.start(SystemSettingsOldActivityGrenergy.class,
                new Intent(AppHost.app(), SystemSettingsOldActivityGrenergy.class));
        assertEquals("Setting failed", set(none, BmsStandIn.pack(OLD), id.ed_BatteryNum, id.tv_set_BatteryNum, "8"));

        BmsPack pack = connect(OLD);
        Activity screen = open(SystemSettingsOldActivityGrenergy.class, id.tv_Detection);
        // The old screen shows the resistance with one decimal; 2.5 mΩ is held as 25 and 10 mΩ as
        // 100.
        assertEquals("4,1.0", shown(screen, SYSTEM));

        assertEquals(OK, set(screen, pack, id.ed_BatteryNum, id.tv_set_BatteryNum, "8"));
        assertEquals(OK, set(screen, pack, id.ed_Detection, id.tv_set_Detection, "2.5"));
        assertEquals(8, pack.regs[0x1F]);
        assertEquals(25, pack.regs[0x1C]);
        assertFalse(pack.factoryMode);
        int n = pack.received().size();
        // 31 exceeds the 3~30 cell range and writes nothing.
        assertEquals("Please set a value in the range 3~30", set(screen, pack, id.ed_BatteryNum, id.tv_set_BatteryNum, "31"));
        assertEquals("", writes(pack, n));

        screen = open(SystemSettingsOldActivityGrenergy.class, id.tv_Detection);
        assertEquals("8,2.5", shown(screen, SYSTEM));
        assertEquals(OK, set(screen, pack, id.ed_Detection, id.tv_set_Detection, "10"));
        assertEquals(100, pack.regs[0x1C]);
    }

    /** Identify current 0x79, sleep time 0x80 and interval 0x71 sit in rows the screen hides; their Set still writes. */
    @Test
    public void systemNewReadsAndWritesItsSettings() {
        BmsPack pack = connect(NEW);
        Activity screen = open(SystemSettingsActivityGrenergy.class, id.tv_Detection);
        // The new screen shows the resistance without a decimal, 1 and later 10.
        assertEquals("4,1", shown(screen, SYSTEM));

        assertEquals(OK, set(screen, pack, id.ed_BatteryNum, id.tv_set_BatteryNum, "16"));
        assertEquals(OK, set(screen, pack, id.ed_Detection, id.tv_set_Detection, "10"));
        // Identify current, sleep time and interval are written as typed: 300, 60 and 3600.
        assertEquals(OK, set(screen, pack, id.ed_Discerncurrent, id.tv_set_Discerncurrent, "300"));
        assertEquals(OK, set(screen, pack, id.ed_Dormancy, id.tv_set_Dormancy, "60"));
        assertEquals(OK, set(screen, pack, id.ed_Interval, id.tv_set_Interval, "3600"));
        assertEquals(16, pack.regs[0x1F]);
        assertEquals(100, pack.regs[0x1C]);
        assertEquals(300, pack.regs[0x79]);
        assertEquals(60, pack.regs[0x80]);
        assertEquals(3600, pack.regs[0x71]);
        int n = pack.received().size();
        // 0.05 lies below 0.1, and a lone point is also refused with the range message; neither
        // writes anything.
        assertEquals("Please set a value in the range 0.1~50", set(screen, pack, id.ed_Detection, id.tv_set_Detection, "0.05"));
        assertEquals("Please set a value in the range 0.1~50", set(screen, pack, id.ed_Detection, id.tv_set_Detection, "."));
        assertEquals("", writes(pack, n));

        screen = open(SystemSettingsActivityGrenergy.class, id.tv_Detection);
        assertEquals("16,10", shown(screen, SYSTEM));
    }
}
