/*
 * Drives the main activity against a BmsStandIn pack and checks the Now tab's text views against
 * the pack's readings. Each test looks up a pack by MAC, sets its fields, opens the app on the
 * pack's name through open, and polls with AppHost.until until one view shows the expected reading
 * before asserting the rest. One test edits the pack while the app stays connected and waits for
 * the changed cycle count.
 */
package com.zenreno.grenergy;

import static com.zenreno.grenergy.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenreno.grenergy.ui_grenergy.activity.MainV2ActivityGrenergy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bms.standin.BmsPack;
import bms.standin.BmsStandIn;

/** The Now tab: pack status, cells, temperatures and ratings, as the stand-in reports them. */
@RunWith(RobolectricTestRunner.class)
public class NowTabTest {

    /**
     * MAC keys for BmsStandIn.pack; the app itself connects by the pack names STANDIN-OLD-4S and
     * STANDIN-NEW-4S.
     */
    private static final String OLD = "02:5A:00:00:00:01", NEW = "02:5A:00:00:00:02";

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from a freshly prepared host.
        AppHost.prepare();
    }

    /** Launches the app, connects the named pack and waits for the first reading on the Now tab. */
    private static MainV2ActivityGrenergy open(String name) {
        MainV2ActivityGrenergy main = AppHost.connect(AppHost.launch(), name);
        // "--" is what the SOC view shows before any reading, so a value there means the first
        // reading has been applied.
        AppHost.until(() -> !"--".equals(text(main, R.id.soc_tv)), 5000);
        return main;
    }

    @Test
    public void packStatusFollowsTheReadings() { // J10
        // Fetched before opening, so the test holds the same pack object and can change its fields
        // while the app stays connected.
        BmsPack pack = BmsStandIn.pack(NEW);
        MainV2ActivityGrenergy main = open("STANDIN-NEW-4S");
        assertEquals("13.31V", text(main, R.id.tv_now_total_voltage_a));
        assertEquals("2.34A", text(main, R.id.tv_now_electric_a));
        // Power is voltage times current: 13.31 V x 2.34 A = 31.1454 W, shown to two decimals as
        // 31.15W.
        assertEquals("31.15W", text(main, R.id.tv_now_voltage_a));
        assertEquals("62%", text(main, R.id.soc_tv));
        assertEquals("31.20AH", text(main, R.id.v2_now_Residualcapacity));
        assertEquals("87", text(main, R.id.tv_now_number_cycles_a));
        assertEquals("ON", text(main, R.id.tv_now_charge));
        assertEquals("ON", text(main, R.id.tv_now_discharge));
        assertEquals("OFF", text(main, R.id.tv_now_equalization));
        assertEquals("OFF", text(main, R.id.tv_now_protection));
        assertEquals("Protection", text(main, R.id.tv_now_protectionname));

        // Discharging, nearly full (the nominal Ah shows), discharge MOS off, a cell balancing, pack under-voltage.
        pack.currentMa = -5000;
        // 46000 mAh of a 50 Ah pack is 92%, which the SOC view is expected to show while the
        // remaining view shows 50.00AH.
        pack.remainingMah = 46000;
        pack.cycles = 88;
        pack.mosBits = 0x01;
        pack.balanceBits = 0x04;
        pack.protectionBits = 1 << 3;
        // The cycle count going from 87 to 88 marks a reading taken after these edits; the other
        // views are then read without further waiting.
        AppHost.until(() -> "88".equals(text(main, R.id.tv_now_number_cycles_a)), 5000);
        assertEquals("-5.00A", text(main, R.id.tv_now_electric_a));
        // -5.00 A x 13.31 V = -66.55 W, so the sign of the current carries through to the power.
        assertEquals("-66.55W", text(main, R.id.tv_now_voltage_a));
        assertEquals("92%", text(main, R.id.soc_tv));
        assertEquals("50.00AH", text(main, R.id.v2_now_Residualcapacity));
        assertEquals("ON", text(main, R.id.tv_now_charge));
        assertEquals("OFF", text(main, R.id.tv_now_discharge));
        assertEquals("ON", text(main, R.id.tv_now_equalization));
        assertEquals("ON", text(main, R.id.tv_now_protection));
        assertEquals("Pack under-voltage", text(main, R.id.tv_now_protectionname));
    }

    @Test
    public void cellVoltages() { // J11
        // Set before the app opens, so the first readings already carry these four cells.
        BmsStandIn.pack(OLD).cellsMv = new int[]{3400, 3350, 3420, 3380};
        MainV2ActivityGrenergy main = open("STANDIN-OLD-4S");
        AppHost.until(() -> AppHost.texts(main.findViewById(R.id.rv_signle_voltage)).contains("3.42 V"), 3000);
        // Rows flatten to the index, then the voltage, one line each; 3400 mV shows as 3.4 V,
        // without a trailing zero.
        assertEquals("1\n3.4 V\n2\n3.35 V\n3\n3.42 V\n4\n3.38 V\n", AppHost.texts(main.findViewById(R.id.rv_signle_voltage)));
        assertEquals("3.42V", text(main, R.id.tv_now_max_voltage_a));
        assertEquals("3.35V", text(main, R.id.tv_now_min_voltage_a));
        // The average is (3400+3350+3420+3380)/4 = 3387.5 mV, shown as 3.39V; the difference below
        // is 3420 - 3350 = 70 mV.
        assertEquals("3.39V", text(main, R.id.tv_now_voltage_average_a));
        assertEquals("0.07V", text(main, R.id.tv_now_pressure_a));
    }

    @Test
    public void temperaturesInCelsiusAndFahrenheit() { // J12
        // Tenths of a kelvin with offset 2731: 2631 is -10.0 °C (14 °F) and 3231 is 50.0 °C (122
        // °F). The expected rows tie the first value to BMS and the second to BAT; the third is
        // not checked.
        BmsStandIn.pack(NEW).ntcDeciKelvin = new int[]{2631, 3231, 2981};
        MainV2ActivityGrenergy main = open("STANDIN-NEW-4S");
        // The BMS row's appearance is taken as the sign that the temperature list is filled.
        AppHost.until(() -> AppHost.texts(main.findViewById(R.id.rv_temperature)).contains("BMS"), 3000);
        String rows = AppHost.texts(main.findViewById(R.id.rv_temperature));
        assertTrue(rows, rows.contains("BAT\n50.00℃\n122.00℉\n"));
        assertTrue(rows, rows.contains("BMS\n-10.00℃\n14.00℉\n"));
    }

    @Test
    public void ratingsOfNewFirmware() { // J13
        BmsPack pack = BmsStandIn.pack(NEW);
        // Scaled as the expected texts show: 584 reads as 58.40V, register 0x76 feeds the
        // discharge current and 0x77 feeds the charging current.
        pack.regs[0x75] = 584;
        pack.regs[0x76] = 150;
        pack.regs[0x77] = 75;
        pack.regs[0x78] = 7000;
        MainV2ActivityGrenergy main = open("STANDIN-NEW-4S");
        // Waits on the discharge power view, which leaves "--" once its reading is in.
        AppHost.until(() -> !"--".equals(text(main, R.id.tv_discharge_power)), 3000);
        // This exact read frame must be among those the pack received.
        assertTrue(pack.received().contains("DDA5FA03007504FE8A77"));
        assertEquals("58.40V", text(main, R.id.tv_charging_voltage));
        assertEquals("75.0A", text(main, R.id.tv_charging_current));
        assertEquals("150.0A", text(main, R.id.tv_discharge_current));
        assertEquals("7000W", text(main, R.id.tv_discharge_power));
    }
}
