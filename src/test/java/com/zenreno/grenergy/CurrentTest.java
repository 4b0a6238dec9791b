/*
 * Robolectric tests for the Current settings screen on old and new firmware. Helper open reaches
 * the screen through the Params tab after setting chosen pack registers. The old-screen test reads
 * all eleven values, writes each kind of field, toggles the range switch and checks the refused
 * entries. The new-screen test writes level-two values by picking from a bottom sheet. Each write
 * is confirmed with ParamsTest.written, which takes a condition on pack.regs.
 */
package com.zenreno.grenergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.ui_grenergy.activity.ElectricSettingsActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ElectricSettingsOldActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.MainV2ActivityGrenergy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bms.standin.BmsPack;
import bms.standin.BmsStandIn;

/**
 * Current, Old (J22) and new (J23). The stand-in's 1 mOhm sense resistor makes the hardware tables
 * read in A; its '8' bytes 0x53 0x32 (new: register 0x29 = 0xB2) are OC index 5 / delay index 3 and
 * SC index 3 / delay index 2, bit 7 being the double range.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentTest {

    /**
     * This order matches the pipe-joined strings passed to ParamsTest.shown.
     */
    private static final int[] SHOWN = {R.id.tv_CharCurrentProtection, R.id.tv_CharCurrentDelay,
            R.id.tv_CharCurrentRecoveryDelay, R.id.tv_DischargeProtection, R.id.tv_DischargeDelay,
            R.id.tv_DischargeRecoveryDelay, R.id.tv_Secondaryprotection, R.id.tv_SecondaryDelay,
            R.id.tv_Shortprotection, R.id.tv_ShortprotectionDelay, R.id.tv_ShortRecoveryDelay};

    @Test
    public void oldScreenReadsAndWritesEachValueAndTheRange() {
        ElectricSettingsOldActivityGrenergy s = open(ParamsTest.OLD, ParamsTest.OLD_MAC, 0x32, ElectricSettingsOldActivityGrenergy.class);
        BmsPack pack = BmsStandIn.pack(ParamsTest.OLD_MAC);
        // The range switch does nothing before the '8' read has come; the loading stays up until the last read.
        s.findViewById(R.id.tv_Secondaryprotectionvalue).performClick();
        assertFalse(((Switch) s.findViewById(R.id.tv_Secondaryprotectionvalue)).isChecked());
        Dialog loading = ShadowDialog.getLatestDialog();
        AppHost.until(() -> !loading.isShowing(), ParamsTest.WAIT);
        // Once loading hides, the last row already has text.
        assertFalse(AppHost.text(s, R.id.tv_ShortRecoveryDelay).isEmpty());
        // Also waits for factory mode to close, so the writes below start from a settled pack.
        AppHost.until(() -> !AppHost.text(s, R.id.tv_ShortRecoveryDelay).isEmpty() && !pack.factoryMode, ParamsTest.WAIT);
        // Shown currents are ten times the register: 0x19 holds -10000 and shows -100000. Delays
        // 3, 30, 4 and 40 come from 0x34 to 0x37.
        assertEquals("50000|3|30|-100000|4|40|22|80|56|200|5", ParamsTest.shown(s, SHOWN));

        ParamsTest.set(s, R.id.ed_CharCurrentProtection, R.id.tv_set_CharCurrentProtection, "10000");
        // The reverse also holds: typed 10000 is stored as 1000.
        ParamsTest.written(pack, () -> pack.regs[0x18] == 1000);
        ParamsTest.set(s, R.id.ed_DischargeProtection, R.id.tv_set_DischargeProtection, "-15000");
        // -1500 is stored as the 16-bit word 64036 (0xFA24).
        ParamsTest.written(pack, () -> pack.regs[0x19] == (-1500 & 0xFFFF));
        ParamsTest.set(s, R.id.ed_CharCurrentDelay, R.id.tv_set_CharCurrentDelay, "255");
        // Writing one delay keeps its partner: 0x35 still holds 30.
        ParamsTest.written(pack, () -> pack.regs[0x34] == 255 && pack.regs[0x35] == 30);
        ParamsTest.set(s, R.id.ed_ShortRecoveryDelay, R.id.tv_set_ShortRecoveryDelay, "9");
        ParamsTest.written(pack, () -> pack.regs[0x2B] == 9 && pack.regs[0x2A] == 0x21);

        ShadowToast.reset();
        s.findViewById(R.id.tv_Secondaryprotectionvalue).performClick();
        // Turning the range on sets bit 7 of the SC byte, 0x32 | 0x80 = 0xB2, and rewrites 0x28
        // unchanged.
        ParamsTest.written(pack, () -> pack.regs[0x29] == 0xB2 && pack.regs[0x28] == 0x53);
        // With the double range on, the levels double: 22 becomes 44 and 56 becomes 112.
        assertEquals("44.0|112.0", ParamsTest.shown(s, R.id.tv_Secondaryprotection, R.id.tv_Shortprotection));

        // Write count before three refused entries; it must not grow.
        int sent = ParamsTest.writes(pack);
        // 9999 is one below the 10000 limit.
        ParamsTest.set(s, R.id.ed_CharCurrentProtection, R.id.tv_set_CharCurrentProtection, "9999");
        AppHost.run(2000);
        assertEquals(s.getString(R.string.txt_setrangebetween, "10000~32760"), ParamsTest.toast());
        // 256 is over the 255 delay limit and gets the general range message.
        ParamsTest.set(s, R.id.ed_DischargeDelay, R.id.tv_set_DischargeDelay, "256");
        AppHost.run(2000);
        assertEquals(s.getString(R.string.txt_setvaluerange), ParamsTest.toast());
        // -32770 is past the -32760 end.
        ParamsTest.set(s, R.id.ed_DischargeProtection, R.id.tv_set_DischargeProtection, "-32770");
        AppHost.run(2000);
        assertEquals(s.getString(R.string.txt_setrangebetween, "-10000~-32760"), ParamsTest.toast());
        assertEquals(sent, ParamsTest.writes(pack));

        // With a zero sense resistor the tables read 0 A; the switch still writes the read indices.
        pack.regs[0x1C] = 0;
        // Started directly so it reads again with the zeroed register.
        Activity zero = AppHost.start(ElectricSettingsOldActivityGrenergy.class,
                new Intent(AppHost.app(), ElectricSettingsOldActivityGrenergy.class));
        AppHost.until(() -> !AppHost.text(zero, R.id.tv_ShortRecoveryDelay).isEmpty() && !pack.factoryMode, ParamsTest.WAIT);
        zero.findViewById(R.id.tv_Secondaryprotectionvalue).performClick();
        // The switch read 0xB2 as on, so clicking turns it off: 0xB2 & 0x7F = 0x32.
        ParamsTest.written(pack, () -> pack.regs[0x29] == 0x32 && pack.regs[0x28] == 0x53);
        assertEquals("0.0|0.0", ParamsTest.shown(zero, R.id.tv_Secondaryprotection, R.id.tv_Shortprotection));
    }

    @Test
    public void newScreenReadsAndWritesLevelTwoThroughTheSheet() {
        ElectricSettingsActivityGrenergy s = open(ParamsTest.NEW, ParamsTest.NEW_MAC, 0xB2, ElectricSettingsActivityGrenergy.class);
        BmsPack pack = BmsStandIn.pack(ParamsTest.NEW_MAC);
        AppHost.until(() -> !AppHost.text(s, R.id.tv_ShortRecoveryDelay).isEmpty(), ParamsTest.WAIT);
        // Opening with 0xB2 shows the doubled levels 44 and 112 with the switch on.
        assertEquals("50000|3|30|-100000|4|40|44|80|112|200|5", ParamsTest.shown(s, SHOWN));
        assertTrue(((Switch) s.findViewById(R.id.tv_Secondaryprotectionvalue)).isChecked());

        // Each pick rewrites one byte, and written waits for that byte before the next pick.
        pick(s, R.id.lly_second_protection, "88.0");
        ParamsTest.written(pack, () -> pack.regs[0x28] == 0xD3);
        pick(s, R.id.lly_second_delay, "640.0");
        ParamsTest.written(pack, () -> pack.regs[0x28] == 0xD6);
        pick(s, R.id.lly_short_protection, "156.0");
        ParamsTest.written(pack, () -> pack.regs[0x29] == 0xD2);
        pick(s, R.id.lly_short_delay, "400.0");
        ParamsTest.written(pack, () -> pack.regs[0x29] == 0xD3);
        // Read back as whole numbers, without the sheet's ".0".
        assertEquals("88|640|156|400", ParamsTest.shown(s, R.id.tv_Secondaryprotection, R.id.tv_SecondaryDelay,
                R.id.tv_Shortprotection, R.id.tv_ShortprotectionDelay));
    }

    /** Gives the pack distinct delays, a discharge limit of -100 A and this SC byte, then opens the Current row. */
    private static <T extends Activity> T open(String name, String mac, int sc, Class<T> type) {
        MainV2ActivityGrenergy main = ParamsTest.paramsTab(name);
        BmsPack pack = BmsStandIn.pack(mac);
        // Pairs of register and value; 0x19 holds -10000 as the unsigned 16-bit word 55536.
        int[] regs = {0x19, -10000 & 0xFFFF, 0x29, sc, 0x34, 3, 0x35, 30, 0x36, 4, 0x37, 40};
        // Steps by two to take one pair at a time.
        for (int i = 0; i < regs.length; i += 2) {
            pack.regs[regs[i]] = regs[i + 1];
        }
        // Opens the row labelled txt_Current_Settings on the Params tab.
        return ParamsTest.open(main, R.string.txt_Current_Settings, type);
    }

    /** Taps the row and the sheet's item with this text. */
    private static void pick(Activity s, int row, String item) {
        // Clears earlier toasts so the following written check sees only this pick.
        ShadowToast.reset();
        s.findViewById(row).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_bottom);
        // Clicks the row's check widget, not the row itself.
        AppHost.row(list, item).findViewById(R.id.item_check_bottom).performClick();
    }
}
