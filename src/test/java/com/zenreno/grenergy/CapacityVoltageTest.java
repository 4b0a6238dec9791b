/*
 * Robolectric tests for the capacity-voltage table on old and new firmware, using the ParamScreens
 * helpers. Each test opens the screen and compares the ten shown rows with the pack's table, then
 * writes two rows and checks their registers and that factory mode closed. Next it enters a value
 * one step outside 2000~5000, expects the range message with no write, and finally reopens the
 * screen to see the stored rows.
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
import android.app.Dialog;
import android.content.Intent;

import com.zenreno.grenergy.R.id;
import com.zenreno.grenergy.ui_grenergy.activity.CapacityVoltmeterActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.CapacityVoltmeterOldActivityGrenergy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bms.standin.BmsPack;

/** J26, J27: the capacity-voltage table (10 %…100 %), read and a row written on both firmware kinds. */
@RunWith(RobolectricTestRunner.class)
public class CapacityVoltageTest {

    /**
     * The rows run from 10 % to 100 %, in the same order as TABLE and the register list below.
     */
    private static final int[] ROWS = {id.tv_OneVoltmeter, id.tv_TwoVoltmeter, id.tv_ThreeVoltmeter,
            id.tv_FourVoltmeter, id.tv_FiveVoltmeter, id.tv_SixVoltmeter, id.tv_SevenVoltmeter, id.tv_EightVoltmeter,
            id.tv_NineVoltmeter, id.tv_HundredVoltmeter};
    /** The stand-in's table: 0x6E, 0x25, 0x6D, 0x24, 0x6C, 0x23, 0x6B, 0x22, 0x6A, 0x6F. */
    private static final String TABLE = "3100,3200,3240,3260,3280,3300,3320,3350,3380,3450";

    @Test
    public void oldScreenReadsTheTableAndWritesRows() {
        BmsPack pack = connect(OLD);
        Activity screen = open(CapacityVoltmeterOldActivityGrenergy.class, id.tv_HundredVoltmeter);
        assertEquals(TABLE, shown(screen, ROWS));

        // The screen's message after each write is compared with OK.
        assertEquals(OK, set(screen, pack, id.ed_OneVoltmeter, id.tv_set_OneVoltmeter, "3050"));
        assertEquals(OK, set(screen, pack, id.ed_EightVoltmeter, id.tv_set_EightVoltmeter, "3360"));
        // Row one is stored in 0x6E and row eight in 0x22, matching the register list.
        assertEquals(3050, pack.regs[0x6E]);
        assertEquals(3360, pack.regs[0x22]);
        assertFalse(pack.factoryMode);
        // Frames so far; writes(pack, n) returning "" means no write came after the refused value.
        int n = pack.received().size();
        // 5001 is one above the upper limit of 5000.
        assertEquals("Please set a value in the range 2000~5000",
                set(screen, pack, id.ed_TwoVoltmeter, id.tv_set_TwoVoltmeter, "5001"));
        assertEquals("", writes(pack, n));

        // Its loading stays up until the last of its twelve reads is shown.
        Activity again = AppHost.start(CapacityVoltmeterOldActivityGrenergy.class,
                new Intent(AppHost.app(), CapacityVoltmeterOldActivityGrenergy.class));
        Dialog loading = ShadowDialog.getLatestDialog();
        AppHost.until(() -> !loading.isShowing(), 60000);
        // Only rows one and eight differ from TABLE.
        assertEquals("3050,3200,3240,3260,3280,3300,3320,3360,3380,3450", shown(again, ROWS));
    }

    @Test
    public void newScreenReadsTheTableAndWritesRows() {
        BmsPack pack = connect(NEW);
        Activity screen = open(CapacityVoltmeterActivityGrenergy.class, id.tv_HundredVoltmeter);
        assertEquals(TABLE, shown(screen, ROWS));

        assertEquals(OK, set(screen, pack, id.ed_TwoVoltmeter, id.tv_set_TwoVoltmeter, "3210"));
        assertEquals(OK, set(screen, pack, id.ed_HundredVoltmeter, id.tv_set_HundredVoltmeter, "3500"));
        // Row two goes to 0x25 and the 100 % row to 0x6F.
        assertEquals(3210, pack.regs[0x25]);
        assertEquals(3500, pack.regs[0x6F]);
        assertFalse(pack.factoryMode);
        int n = pack.received().size();
        assertEquals("Please set a value in the range 2000~5000",
                set(screen, pack, id.ed_FiveVoltmeter, id.tv_set_FiveVoltmeter, "1999"));
        assertEquals("", writes(pack, n));

        screen = open(CapacityVoltmeterActivityGrenergy.class, id.tv_HundredVoltmeter);
        // Only rows two and ten differ from TABLE.
        assertEquals("3100,3210,3240,3260,3280,3300,3320,3350,3380,3500", shown(screen, ROWS));
    }
}
