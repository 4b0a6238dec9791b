/*
 * Opens the protection parameter screens for both firmware kinds through ParamsTest's helpers and
 * checks what they read, what they write into the pack's registers and what they refuse.
 * readsAndWrites seeds the delay registers, waits for the last rows to fill, sets three values in
 * turn and then tries two out-of-range ones. The third test raises the full-charge voltage to
 * allow higher cell limits, then makes the pack refuse a write.
 */
package com.zenreno.grenergy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.zenreno.grenergy.ui_grenergy.activity.MainV2ActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ProtectParamsActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ProtectParamsOldActivityGrenergy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bms.standin.BmsPack;
import bms.standin.BmsStandIn;

/** Protection, Old (J20) and new (J21): the same rows and limits over the two protocols. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {

    @Test
    public void oldScreenReadsAndWritesInFactoryMode() {
        readsAndWrites(ParamsTest.OLD, ParamsTest.OLD_MAC, ProtectParamsOldActivityGrenergy.class);
    }

    @Test
    public void newScreenReadsAndWritesRegistersInFactoryMode() {
        readsAndWrites(ParamsTest.NEW, ParamsTest.NEW_MAC, ProtectParamsActivityGrenergy.class);
    }

    /** A full-charge voltage over 4000 mV gives the higher cell limits; a refused write is reported as failed. */
    @Test
    public void oldScreenTakesTheHigherLimitsAndReportsARefusedWrite() {
        MainV2ActivityGrenergy main = ParamsTest.paramsTab(ParamsTest.OLD);
        BmsPack pack = BmsStandIn.pack(ParamsTest.OLD_MAC);
        // 4200 mV is over 4000 mV, so the screen applies the higher cell limits once it reads
        // this.
        pack.regs[0x02] = 4200;
        Activity s = ParamsTest.open(main, R.string.txt_Protect_param, ProtectParamsOldActivityGrenergy.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Values are set only after the loading dialog hides, when the screen's reads are done.
        AppHost.until(() -> !loading.isShowing(), ParamsTest.WAIT);
        // 4300 lies above the 3900 mV ceiling of the default limits, so only the higher limits
        // accept it.
        ParamsTest.set(s, R.id.ed_MonomerOvervoltage, R.id.tv_set_MonomerOvervoltage, "4300");
        ParamsTest.written(pack, () -> pack.regs[0x14] == 4300);

        // Refusing 0x24 makes the next cell over-voltage write fail.
        pack.refused.add(0x24);
        // ParamScreens.set is used here because it waits for the message and then for either no
        // new frame or a last frame that closes factory mode, not for a changed register.
        ParamScreens.set(s, pack, R.id.ed_MonomerOvervoltage, R.id.tv_set_MonomerOvervoltage, "4250");
        AppHost.run(2000);
        assertEquals(s.getString(R.string.txt_Settingfailed), ParamsTest.toast());
        // Register 0x14 keeps the last accepted value.
        assertEquals(4300, pack.regs[0x14]);
    }

    /**
     * Reads the eight limits and four delays of a 4S LiFePO4 pack, writes a cell limit, a cell delay
     * (Old: one of the '=' pair) and a pack limit on its floor (4 x 2000 mV), and refuses one below it
     * and a cell over-voltage above 3900 mV.
     */
    private static void readsAndWrites(String name, String mac, Class<? extends Activity> type) {
        MainV2ActivityGrenergy main = ParamsTest.paramsTab(name);
        BmsPack pack = BmsStandIn.pack(mac);
        for (int a = 0x30; a <= 0x33; a++) {
            // 0x30 to 0x33 get 4, 5, 6 and 7, each distinct so a delay view shows which register
            // fed it: 0x33 gives TotalDelayedrelease 7 and 0x30 gives TotalDelayedvoltage 4.
            pack.regs[a] = a - 0x2C;
        }
        Activity s = ParamsTest.open(main, R.string.txt_Protect_param, type);
        // These two views are treated as the last to fill.
        AppHost.until(() -> !AppHost.text(s, R.id.tv_TotalLowpressurerelease).isEmpty()
                && !AppHost.text(s, R.id.tv_TotalDelayedvoltage).isEmpty(), ParamsTest.WAIT);
        assertEquals("3650|3400|7|2500|2900|6|14600|13600|5|10000|11600|4", ParamsTest.shown(s,
                R.id.tv_MonomerOvervoltage, R.id.tv_MonomerOvervoltagerelease, R.id.tv_TotalDelayedrelease,
                R.id.tv_MonomerLowpressure, R.id.tv_MonomerLowpressurerelease, R.id.tv_TotalDelayedpressure,
                R.id.tv_TotalOvervoltage, R.id.tv_TotalOvervoltagerelease, R.id.tv_TotalDelayedvoltagerelease,
                R.id.tv_TotalLowpressure, R.id.tv_TotalLowpressurerelease, R.id.tv_TotalDelayedvoltage));

        ParamsTest.set(s, R.id.ed_MonomerOvervoltage, R.id.tv_set_MonomerOvervoltage, "3600");
        ParamsTest.written(pack, () -> pack.regs[0x14] == 3600);
        ParamsTest.set(s, R.id.ed_TotalDelayedrelease, R.id.tv_set_TotalDelayedrelease, "12");
        // The delay is written as a pair, so 0x32 must keep its 6 while 0x33 takes 12.
        ParamsTest.written(pack, () -> pack.regs[0x33] == 12 && pack.regs[0x32] == 6);
        ParamsTest.set(s, R.id.ed_TotalLowpressure, R.id.tv_set_TotalLowpressure, "8000");
        // 8000 mV is stored as 800, in units of 10 mV; 8000 is the floor of 4 x 2000 mV.
        ParamsTest.written(pack, () -> pack.regs[0x12] == 800);
        assertEquals("3600|12|8000", ParamsTest.shown(s, R.id.tv_MonomerOvervoltage, R.id.tv_TotalDelayedrelease,
                R.id.tv_TotalLowpressure));

        int sent = ParamsTest.writes(pack);
        ParamsTest.set(s, R.id.ed_TotalLowpressure, R.id.tv_set_TotalLowpressure, "7999");
        AppHost.run(2000);
        // 7999 is under the floor, and the upper bound 11600 is the release value read above.
        assertEquals(s.getString(R.string.txt_setmust, "8000", "11600"), ParamsTest.toast());
        ParamsTest.set(s, R.id.ed_MonomerOvervoltage, R.id.tv_set_MonomerOvervoltage, "3901");
        AppHost.run(2000);
        // The lower bound 3400 in the message is the over-voltage release read above.
        assertEquals(s.getString(R.string.txt_setmust, "3400", "3900"), ParamsTest.toast());
        // Neither refused value sent a frame, and 0x12 still holds the last accepted limit.
        assertEquals(sent, ParamsTest.writes(pack));
        assertEquals(800, pack.regs[0x12]);
    }
}
