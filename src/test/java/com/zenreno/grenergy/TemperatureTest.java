/*
 * Opens the temperature settings screens for both firmware kinds on a pack connected through
 * ParamScreens, then reads, writes and re-reads the eight limits and four delays. Each test seeds
 * the delay registers or uses the pack's defaults, checks the shown values, and sets several
 * fields through ParamScreens.set. It then checks the frames or registers the pack got and the
 * refusal of out-of-range input, and opens the screen a second time to confirm that the new values
 * read back.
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

import android.app.Activity;

import com.zenreno.grenergy.R.id;
import com.zenreno.grenergy.ui_grenergy.activity.TemperatureSettingsActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.TemperatureSettingsOldActivityGrenergy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bms.standin.BmsPack;

/** J24, J25: the temperature limits (0.1 K, offset 2731) and delays, read and written on both firmware kinds. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureTest {

    /**
     * The order that shown(screen, LIMITS) reports: each limit followed by its recovery, for
     * charge high, charge low, discharge high and discharge low.
     */
    private static final int[] LIMITS = {id.tv_ChargingHighTemp, id.tv_ChargingHighRecovery, id.tv_ChargingLowTemp,
            id.tv_ChargingLowRecovery, id.tv_DischargeHigh, id.tv_DischargeHighRecovery, id.tv_DischargeLow,
            id.tv_DischargeLowRecovery};
    /**
     * Ordered like registers 0x2C to 0x2F, so the seeded 3, 4, 7 and 9 read back as "3,4,7,9".
     */
    private static final int[] DELAYS = {id.tv_ChargingLowDelayed, id.tv_ChargingHighDelayed, id.tv_DischargeLowDelayed,
            id.tv_DischargeHighDelayed};

    /** Distinct delays in 0x2C-0x2F: charge low, charge high, discharge low, discharge high. */
    private static BmsPack pack(String mac) {
        // connect leaves the app on the Params tab; the delays are set after that but before any
        // screen reads them.
        BmsPack pack = connect(mac);
        pack.regs[0x2C] = 3;
        pack.regs[0x2D] = 4;
        pack.regs[0x2E] = 7;
        pack.regs[0x2F] = 9;
        return pack;
    }

    @Test
    public void oldScreenReadsAndWritesLimitsAndDelays() {
        BmsPack pack = pack(OLD);
        // The old screen waits on tv_DischargeLowDelayed and the new one on
        // tv_DischargeHighDelayed, the view each is taken to fill last.
        Activity screen = open(TemperatureSettingsOldActivityGrenergy.class, id.tv_DischargeLowDelayed);
        assertEquals("55,50,0,5,60,55,-20,-10", shown(screen, LIMITS));
        assertEquals("3,4,7,9", shown(screen, DELAYS));

        // Frames received before the writes, so writes(pack, n) covers only these four settings.
        int n = pack.received().size();
        assertEquals(OK, set(screen, pack, id.ed_ChargingHighTemp, id.tv_set_ChargingHighTemp, "58"));
        assertEquals(OK, set(screen, pack, id.ed_DischargeLow, id.tv_set_DischargeLow, "-25"));
        assertEquals(OK, set(screen, pack, id.ed_DischargeHighDelayed, id.tv_set_DischargeHighDelayed, "12"));
        assertEquals(OK, set(screen, pack, id.ed_ChargingLowDelayed, id.tv_set_ChargingLowDelayed, "6"));
        // 58 °C = 3311 (0x0CEF), -25 °C = 2481 (0x09B1); each pair command carries the other delay unchanged.
        assertEquals("DD5A18020CEFFEEB77 DD5A1E0209B1FF2677 DD5A3B02070CFFB077 DD5A3A020604FFBA77", writes(pack, n));
        n = pack.received().size();
        // 95 is over 90, so the range message comes back and writes(pack, n) below is empty: no
        // value frame was sent.
        assertEquals("Please set a value in the range 50~90",
                set(screen, pack, id.ed_ChargingHighTemp, id.tv_set_ChargingHighTemp, "95"));
        assertEquals("", writes(pack, n));

        // A fresh screen re-reads the pack, so the changed limits and delays come from the
        // registers and not from the first screen's views.
        screen = open(TemperatureSettingsOldActivityGrenergy.class, id.tv_DischargeLowDelayed);
        assertEquals("58,50,0,5,60,55,-25,-10", shown(screen, LIMITS));
        assertEquals("6,4,7,12", shown(screen, DELAYS));
    }

    @Test
    public void newScreenReadsAndWritesLimitsAndDelays() {
        BmsPack pack = pack(NEW);
        Activity screen = open(TemperatureSettingsActivityGrenergy.class, id.tv_DischargeHighDelayed);
        assertEquals("55,50,0,5,60,55,-20,-10", shown(screen, LIMITS));
        assertEquals("3,4,7,9", shown(screen, DELAYS));

        assertEquals(OK, set(screen, pack, id.ed_ChargingLowRecovery, id.tv_set_ChargingLowRecovery, "8"));
        assertEquals(OK, set(screen, pack, id.ed_DischargeLowRecovery, id.tv_set_DischargeLowRecovery, "-15"));
        assertEquals(OK, set(screen, pack, id.ed_DischargeHighDelayed, id.tv_set_DischargeHighDelayed, "12"));
        // 2731 + 10 x 8 = 2811 and 2731 + 10 x (-15) = 2581, both in tenths of a kelvin.
        assertEquals(2811, pack.regs[0x0B]);
        assertEquals(2581, pack.regs[0x0F]);
        int n = pack.received().size();
        // 1 is under the delay range of 2 to 255, so it is refused before anything is written.
        assertEquals("Please set a delay between 2 and 255",
                set(screen, pack, id.ed_ChargingLowDelayed, id.tv_set_ChargingLowDelayed, "1"));
        assertEquals("", writes(pack, n));

        screen = open(TemperatureSettingsActivityGrenergy.class, id.tv_DischargeHighDelayed);
        // Among the limits only the two recoveries changed, and 12 shows in the last delay.
        assertEquals("55,50,0,8,60,55,-20,-15", shown(screen, LIMITS));
        assertEquals("3,4,7,12", shown(screen, DELAYS));
    }

    /** On the Old screen a recovery write moves the bound its protection is checked against, as the new screen does. */
    @Test
    public void recoveryWritesMoveTheBoundOfTheirProtection() {
        BmsPack pack = connect(OLD);
        Activity screen = open(TemperatureSettingsOldActivityGrenergy.class, id.tv_DischargeLowDelayed);
        // The recovery is set before its protection: 2731 + 500 = 3231 goes into 0x0D, then 52 °C
        // gives 3251 in 0x0C.
        assertEquals(OK, set(screen, pack, id.ed_DischargeHighRecovery, id.tv_set_DischargeHighRecovery, "50"));
        assertEquals(OK, set(screen, pack, id.ed_DischargeHighTemp, id.tv_set_DischargeHighTemp, "52"));
        // -5 °C (2681 in 0x0F) goes in first, so -7 °C (2661 in 0x0E) lies below the new recovery.
        assertEquals(OK, set(screen, pack, id.ed_DischargeLowRecovery, id.tv_set_DischargeLowRecovery, "-5"));
        assertEquals(OK, set(screen, pack, id.ed_DischargeLow, id.tv_set_DischargeLow, "-7"));
        assertEquals(3231, pack.regs[0x0D]);
        assertEquals(3251, pack.regs[0x0C]);
        assertEquals(2681, pack.regs[0x0F]);
        assertEquals(2661, pack.regs[0x0E]);
        int n = pack.received().size();
        // -4 °C is above the -5 °C recovery just written, so it is refused.
        assertEquals("The discharge low-temp protection must not be above its recovery value",
                set(screen, pack, id.ed_DischargeLow, id.tv_set_DischargeLow, "-4"));
        assertEquals("", writes(pack, n));

        // A write the pack refuses stays reported as failed once factory mode is closed.
        pack.refused.add(0x18);
        set(screen, pack, id.ed_ChargingHighTemp, id.tv_set_ChargingHighTemp, "58");
        // Extra clock after set, whose returned message is not used here; 0x18 above is the code
        // in the charge high-temperature frames of the first test.
        AppHost.run(2000);
        assertEquals("Setting failed", ParamsTest.toast());
        // 0x08 keeps 3281, which is 55 °C, the value shown before any write.
        assertEquals(3281, pack.regs[0x08]);
    }
}
